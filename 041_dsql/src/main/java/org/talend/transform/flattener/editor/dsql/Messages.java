package org.talend.transform.flattener.editor.dsql;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

/**
 * Message lookup for this package. The bundle loads once at class initialisation, so a missing
 * bundle makes the class fail to load.
 */
public class Messages extends MessagesCore {

    /* The message bundle containing the messages */
    private final static ResourceBundle MESSAGE_BUNDLE = ResourceBundle
            .getBundle("org.talend.transform.flattener.editor.dsql.messages");


    /**
     * Only static access is allowed.
     */
    private Messages() {
    }


    /**
     * Gets the a formatted string from a message archive given a message identifier and message parameters.
     *
     * @param msgId the identifier of the desired message.
     * @param args parameters to the message.
     * @return the formatted string message.
     */
    public static String getMessage(final String msgId, final Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
