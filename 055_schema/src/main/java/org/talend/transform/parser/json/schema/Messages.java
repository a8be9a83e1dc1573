/*
 * Looks up message texts in one resource bundle loaded when the class initializes and fills in
 * arguments with MessageFormat; a missing key yields the key wrapped in exclamation marks, e.g.
 * "!Foo!".
 */
package org.talend.transform.parser.json.schema;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.parser.json.schema.messages");

    private Messages() {
        // prevent instantiation of utility class
    }

    /**
     * Gets the message with the given key.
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
