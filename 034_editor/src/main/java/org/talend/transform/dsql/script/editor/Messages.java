package org.talend.transform.dsql.script.editor;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

	/**
	 * Loaded once during class initialization. A missing bundle makes the class unusable.
	 */
	private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
			.getBundle("org.talend.transform.dsql.script.editor.messages");

	// Private constructor to prevent instantiation.
	private Messages() {
	}

	/**
	 * Getter for a message with optional parameters.
	 *
	 * @param msgId
	 *            the message id
	 * @param args
	 *            the message parameters
	 * @return message for the given id
	 */
	public static String getMessage(final String msgId, final Object... args) {
		// Looks the id up in this plug-in's bundle. Handling of args and of unknown ids is left to
		// getString.
		return getString(msgId, MESSAGE_BUNDLE, args);
	}

}
