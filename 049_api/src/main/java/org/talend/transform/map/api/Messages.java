/*
 * Looks up message text by id in the org.talend.transform.map.api.messages bundle, which is loaded
 * once, and passes any arguments to the inherited getString helper.
 */
package org.talend.transform.map.api;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

	private Messages() {
	}

	private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
			.getBundle("org.talend.transform.map.api.messages");

	public static String getMessage(String msgId, Object... args) {
		return getString(msgId, MESSAGE_BUNDLE, args);
	}
}
