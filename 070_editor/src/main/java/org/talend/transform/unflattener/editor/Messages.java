/*
 * Looks up localized strings for the unflattener editor in its own message bundle and formats the
 * arguments through the shared getString helper.
 */
package org.talend.transform.unflattener.editor;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

    /**
     * Loaded once when the class initializes, so a missing bundle makes class initialization fail.
     */
    private static final ResourceBundle MESSAGE_BUNDLE = 
            ResourceBundle.getBundle("org.talend.transform.unflattener.editor.messages");
    
    /**
     * Only the static lookup is used.
     */
    private Messages() {
    }
    
    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
