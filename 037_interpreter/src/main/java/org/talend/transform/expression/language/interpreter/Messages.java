package org.talend.transform.expression.language.interpreter;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class to help with localization.
 */
public class Messages {
	private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.expression.language.interpreter.messages");

	private Messages() {
	}

	/**
	 * Gets a string for the given key from this resource bundle or one of its parents and establish the arguments with
	 * {@link MessageFormat#format(String, Object...)}.
	 * 
	 * @param msgId
	 *            the key for the desired string
	 * @param args
	 *            the arguments of message
	 * @return the formatted message, or the key surrounded by '!' if it is missing
	 */
	public static String getMessage(String msgId, Object... args) {
		try {
			String msg = MESSAGE_BUNDLE.getString(msgId);
            return MessageFormat.format(msg, args);
		} catch (MissingResourceException e) {
			return '!' + msgId + '!';
		}
	}
}
