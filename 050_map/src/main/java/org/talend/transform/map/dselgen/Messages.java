/*
 * Looks up message ids in the dselgen messages bundle, which is loaded once at class
 * initialisation, and hands formatting with arguments to the inherited `getString`.
 */
package org.talend.transform.map.dselgen;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {
    private static final ResourceBundle MESSAGE_BUNDLE = 
            ResourceBundle.getBundle("org.talend.transform.map.dselgen.messages"); //$NON-NLS-1$

    /**
     * The private constructor means the class is used only through its static method.
     */
    private Messages() {}

    public static String getMessage(final String msgId, final Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
