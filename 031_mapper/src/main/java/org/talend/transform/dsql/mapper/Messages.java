/*
 * Looks up localized mapper messages in one resource bundle and formats them with the given
 * arguments through the inherited getString.
 */
package org.talend.transform.dsql.mapper;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {
    /**
     * Loaded once at class initialization; a missing bundle makes that initialization fail.
     */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.dsql.mapper.messages"); //$NON-NLS-1$
    
    private Messages() {
    }

    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }

}
