/*
 * Loads this package's message bundle once, when the class is initialized, and resolves the
 * masking-support texts into constants from it. getMessage looks up any other message id, with its
 * arguments, through the inherited getString.
 */
package org.talend.transform.runtime.common;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

/**
 * Messages of the executor API, from the bundle {@code messages.properties} of this package.
 */
public class Messages extends MessagesCore {

	/**
	 * Must stay declared above the constants: static initializers run in textual order, so the
	 * getMessage calls that fill them need the bundle already loaded.
	 */
	private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.runtime.common.messages");

	public static final String RuntimeMaskingSupport_genAcctNo = getMessage("RuntimeMaskingSupport_genAcctNo");
	public static final String RuntimeMaskingSupport_genCc = getMessage("RuntimeMaskingSupport_genCc");
	public static final String RuntimeMaskingSupport_genFrPhoneNo = getMessage("RuntimeMaskingSupport_genFrPhoneNo");
	public static final String RuntimeMaskingSupport_genUsPhoneNo = getMessage("RuntimeMaskingSupport_genUsPhoneNo");
	public static final String RuntimeMaskingSupport_genSsnFr = getMessage("RuntimeMaskingSupport_genSsnFr");
	public static final String RuntimeMaskingSupport_genSsnUs = getMessage("RuntimeMaskingSupport_genSsnUs");

	private Messages() {
	}

	public static String getMessage(String msgId, Object... args) {
		return getString(msgId, MESSAGE_BUNDLE, args);
	}
}
