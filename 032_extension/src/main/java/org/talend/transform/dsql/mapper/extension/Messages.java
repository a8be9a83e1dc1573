package org.talend.transform.dsql.mapper.extension;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

/**
 * Message utility class for the DSQL mapper extension.
 * default ResourceBundle path :
 * org.talend.transform.dsql.mapper.extension.messages
 */
public class Messages extends MessagesCore{

    /**
     * Message bundle
     */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.dsql.mapper.extension.messages");

    /**
     * Private constructor (utility class)
     */
    private Messages() {
    }

    /**
     * Get a specific message value in a particular resourceBundle with some arguments.
     * @param msgId id of the message to get
     * @param args arguments to pass to the message
     * @return the toString value of the selected message
     */
    public static String getMessage(String msgId, Object... args){
        // The bundle is loaded once, when the class initializes. A missing bundle therefore fails
        // on first use of Messages, not on each call.
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
