/*
 * Gives access to messages for this package, read from a bundle loaded once when the class
 * initializes; message text comes from getString using that bundle.
 */
package org.talend.transform.json.schema;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
            .getBundle("org.talend.transform.json.schema.messages");

    private Messages() {
    }

    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
