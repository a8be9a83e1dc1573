/*
 * Resolves localized treemapper messages by id from the org.talend.transform.treemapper.messages
 * bundle, which is loaded once at class initialization, passing substitutions to the inherited
 * getString helper.
 */
package org.talend.transform.treemapper;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE =
            ResourceBundle.getBundle("org.talend.transform.treemapper.messages");

    private Messages() {
    }

    public static String getMessage(String msgId, Object... substitutions) {
        return getString(msgId, MESSAGE_BUNDLE, substitutions);
    }

}
