package org.talend.transform.record;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

/**
 * Messages of the record iterators, from {@code messages.properties} beside this class.
 */
public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.record.messages");

    private Messages() {
    }

    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
