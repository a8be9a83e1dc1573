/*
 * Looks up messages of this package in the org.talend.transform.dsql.config.messages resource
 * bundle and formats them with the given arguments through the inherited getString.
 */
package org.talend.transform.dsql.config;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.dsql.config.messages");

    private Messages() {
        super();
    }

    public static String getMessage(final String msgId, final Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
