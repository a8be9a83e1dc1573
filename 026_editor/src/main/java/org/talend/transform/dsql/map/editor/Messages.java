/*
 * Looks up localized editor strings by key in one resource bundle, loaded once when the class is
 * initialized, and lets the inherited getString helper fill in any arguments.
 */
package org.talend.transform.dsql.map.editor;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {
    
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.dsql.map.editor.messages"); //$NON-NLS-1$

	private Messages() {
	    //Private constructor to prevent instantiation.
	}

	public static String getMessage(String msgId, Object... args) {
		return getString(msgId, MESSAGE_BUNDLE, args);
	}
}
