/*
 * Looks up localized text from this package's messages resource bundle, formatting arguments
 * through the shared MessagesCore helper.
 */
package org.talend.transform.parser.edifact;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

	private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
			.getBundle("org.talend.transform.parser.edifact.messages");

	private Messages() {
	}

	public static String getMessage(String msgId, Object... args) {
		return getString(msgId, MESSAGE_BUNDLE, args);
	}

}
