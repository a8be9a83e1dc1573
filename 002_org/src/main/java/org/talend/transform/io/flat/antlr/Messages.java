/*
 * Looks up message templates by key in a resource bundle and fills their placeholders with
 * MessageFormat, using the supplied arguments.
 */
package org.talend.transform.io.flat.antlr;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads resource bundle-backed message definitions.
 *
 */
public class Messages {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.io.flat.antlr.messages");

    private Messages() {}

    public static String getMessage(String msgId, Object... args) {
        try {
            String msg = MESSAGE_BUNDLE.getString(msgId);
            return MessageFormat.format(msg, args);
        } catch (MissingResourceException e) {
            // A missing key returns the key between exclamation marks instead of throwing, e.g.
            // abc gives !abc!.
            return '!' + msgId + '!';
        }
    }

}
