/*
 * Looks up wsdl-package message texts in the org.talend.transform.parser.wsdl.messages bundle by
 * passing the id, the bundle and any arguments to the inherited getString.
 */
package org.talend.transform.parser.wsdl;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

	private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
			.getBundle("org.talend.transform.parser.wsdl.messages");

	private Messages() {
	}

	public static String getMessage(final String msgId, final Object... args) {
		return getString(msgId, MESSAGE_BUNDLE, args);
	}
}
