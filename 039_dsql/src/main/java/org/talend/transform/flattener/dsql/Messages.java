/*
 * Looks up messages by id in this package's "messages" resource bundle, formatting them with the
 * given arguments through the inherited getString.
 */
package org.talend.transform.flattener.dsql;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
            .getBundle("org.talend.transform.flattener.dsql.messages");

    private Messages() {

    }

    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
