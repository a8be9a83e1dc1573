/*
 * Turns a message id and arguments into text from this package's messages bundle, which is loaded
 * once when the class initializes. Formatting is left to MessagesCore.getString.
 */
package org.talend.transform.dsql.map.dsqlgen;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE =
            ResourceBundle.getBundle("org.talend.transform.dsql.map.dsqlgen.messages");

    private Messages() {
    }

    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }

}
