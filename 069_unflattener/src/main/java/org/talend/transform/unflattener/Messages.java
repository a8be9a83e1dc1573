package org.talend.transform.unflattener;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

    /**
     * Loaded once when the class initialises. If the bundle is missing, class loading fails and no
     * message can be read.
     */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.unflattener.messages"); //$NON-NLS-1$

    private Messages() {
    }

    /**
     * 
     * Get message from messages properties.
     * 
     *
     * @param msgId the message id
     *
     * @param args the parameters
     *
     * @return the corresponding message
     */
    public static String getMessage(String msgId, Object... args) {
        // Looks the id up in this module's bundle and fills in args.
        return getString(msgId, MESSAGE_BUNDLE, args);
    }

}
