/*
 * Looks up localized editor strings by id in this package's messages bundle, formatting them with
 * the given arguments through the inherited getString.
 */
package org.talend.transform.dsql.editor.common;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

@SuppressWarnings("nls")
public class Messages extends MessagesCore {
	private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.dsql.editor.common.messages");

	private Messages() {
		// nothing
	}

	public static String getMessage(String msgId, Object... args) {
		return getString(msgId, MESSAGE_BUNDLE, args);
	}
}
