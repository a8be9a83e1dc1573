/*
 * Gives localized message lookup for this plug-in: each call formats the message id and its
 * arguments against one bundle loaded when the class is first used.
 */
package org.talend.transform.dsql.viewer;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

    /**
     * Loaded during class initialization; if the bundle is missing, the first use of Messages
     * fails with MissingResourceException.
     */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
            .getBundle("org.talend.transform.dsql.viewer.messages");

    private Messages() {
        // prevent from instantiating
    }

    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }

}
