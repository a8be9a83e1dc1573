/*
 * Looks up localized text by message id in this package's resource bundle, passing the arguments
 * on to MessagesCore.getString.
 */
package org.talend.transform.confluent.schema.registry;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

    /**
     * Loaded once at class initialization and shared by every lookup.
     */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.confluent.schema.registry.messages"); //$NON-NLS-1$

    private Messages() {
    }

    public static String get(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
