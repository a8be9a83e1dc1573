package org.talend.transform.views.extension;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

/**
 * Static access to this plugin's messages only; it has no instances.
 */
public class Messages extends MessagesCore {

    private Messages() {
    }

    /**
     * Returns the message for the given id, formatted with the given arguments.
     * 
     * @param msgId the message id
     * @param args the format arguments
     * @return the message
     */
    public static String getMessage(final String msgId, final Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }

    /**
     * Loaded once when the class loads, so it is ready before any getMessage call.
     */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
            .getBundle("org.talend.transform.views.extension.messages");

}
