/*
 * Resolves message ids for this package from its own resource bundle, handing the id, bundle and
 * format arguments to the inherited getString helper.
 */
package org.talend.transform.dsql.map.properties;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {
    // resource bundle holding the messages of this package
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.dsql.map.properties.messages"); //$NON-NLS-1$

    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
