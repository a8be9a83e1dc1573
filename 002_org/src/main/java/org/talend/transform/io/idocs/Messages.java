package org.talend.transform.io.idocs;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

/**
 * Messages of the SAP IDoc representation, from the bundle {@code messages.properties} of this package.
 */
public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.io.idocs.messages");

    private Messages() {
    }

    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
