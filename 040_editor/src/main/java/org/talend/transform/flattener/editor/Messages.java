/*
 * Looks up localized editor strings by id in this package's message bundle, passing any format
 * arguments to the inherited MessagesCore.getString.
 */
package org.talend.transform.flattener.editor;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages  extends MessagesCore {
	
	private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.flattener.editor.messages");

	private Messages() { }
	
	public static String getMessage(final String msgId, Object... args) {
		return getString(msgId, MESSAGE_BUNDLE, args);
	}
}
