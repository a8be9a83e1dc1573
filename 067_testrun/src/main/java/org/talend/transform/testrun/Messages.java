package org.talend.transform.testrun;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

	/**
	 * Loaded once at class initialization; a missing bundle makes the class itself fail to load
	 * rather than a single lookup.
	 */
	private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.testrun.messages");

	private Messages() {
	}

    /**
     * Gets the message for the given key from the plugin's message bundle.
     * 
     * @param msgId Message key
     * @param args Message parameters
     * @return Translated message
     */
    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }

}
