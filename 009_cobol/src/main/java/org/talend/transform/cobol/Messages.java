package org.talend.transform.cobol;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private Messages() {}

    /**
     * Loaded when the class initializes, so a missing bundle makes the first use of Messages fail.
     */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.cobol.messages");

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
