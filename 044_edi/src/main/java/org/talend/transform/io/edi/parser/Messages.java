/*
 * Looks up message patterns in a resource bundle loaded once when the class initialises and fills
 * them in with MessageFormat. An unknown id returns the id wrapped in exclamation marks, such as
 * "!foo!", instead of throwing.
 */
package org.talend.transform.io.edi.parser;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages handler for this package
 */
public class Messages {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.io.edi.parser.messages"); //$NON-NLS-1$

    private Messages() {
        // cannot be instanciated
    }

    public static String getMessage(String msgId, Object... args) {
        try {
            String msg = MESSAGE_BUNDLE.getString(msgId);
            return MessageFormat.format(msg, args);
        } catch (MissingResourceException e) {
            return new StringBuilder().append('!').append(msgId).append('!').toString();
        }
    }
}
