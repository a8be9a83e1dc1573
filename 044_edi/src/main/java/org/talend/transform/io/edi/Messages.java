package org.talend.transform.io.edi;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

/**
 * Manage message definitions for this project
 */
public class Messages extends MessagesCore {

    /**
     * Loaded once when the class is initialized, so every lookup reads the same bundle.
     */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
            .getBundle("org.talend.transform.io.edi.messages");

    /**
     * Do not instantiate
     */
    private Messages() {
    }

    /**
     * Return Messages for the given key of this project
     * 
     * @param msgId the key to search
     * @param args the optional args to put in the message
     */
    public static String getMessage(String msgId, Object... args) {
        // Key lookup and argument formatting are left to MessagesCore.getString.
        return getString(msgId, MESSAGE_BUNDLE, args);
    }

}
