package org.talend.transform.io.flat;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

/**
 * Messages of the flat representation, from the bundle {@code messages.properties} of this package.
 */
public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.io.flat.messages");

    private Messages() {
    }

    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
