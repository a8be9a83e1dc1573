/*
 * Resolves localized strings from the view's messages bundle through MessagesCore.getString,
 * passing along any parameters.
 */
package org.talend.transform.dsql.mapper.view;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {
    
    /**
     * Loaded once at class initialization; a missing bundle makes that initialization fail.
     */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.dsql.mapper.view.messages");

    private Messages() {
    }
    
    public static String getMessage(final String msgId, final Object... params) {
        return getString(msgId, MESSAGE_BUNDLE, params);
    }

}
