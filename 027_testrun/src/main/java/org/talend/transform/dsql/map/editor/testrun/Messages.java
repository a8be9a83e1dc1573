/*
 * Looks up localized messages for the test-run package from its messages bundle, formatting
 * arguments through MessagesCore.getString.
 */
package org.talend.transform.dsql.map.editor.testrun;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {
    /**
     * Loaded once at class initialization; a missing bundle makes getBundle throw
     * MissingResourceException.
     */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.dsql.map.editor.testrun.messages");

    private Messages() {
    }

    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
