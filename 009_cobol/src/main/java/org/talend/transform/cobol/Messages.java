package org.talend.transform.cobol;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message specific to the COBOL converters package. Messages use java formatting
 * place holder e.g. {0}.
 * 
 * Messages are contained in messages resource bundle named <code>messages.properties</code>
 * in the same package of this class.
 */
public class Messages {

    private Messages() {}

    /**
     * Loaded when the class initializes, so a missing bundle makes the first use of Messages fail.
     */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.cobol.messages");

    /**
     * Format the message stored under {@code msgId} with {@code args}.
     * If no message exists for {@code msgId}, the key is returned between
     * '!' delimiters.
     * 
     * @param msgId the message key
     * @param args message parameters
     * @return the formatted message
     */
    public static String getMessage(String msgId, Object... arg) {

        try {
            String msg = MESSAGE_BUNDLE.getString(msgId);
            return MessageFormat.format(msg, arg);
        } catch (MissingResourceException e) {
            // An unknown id yields "!id!" instead of throwing, so a bad key shows up in the output
            // text.
            return new StringBuilder(String.valueOf('!')).append(msgId).append('!').toString();
        }
    }
}
