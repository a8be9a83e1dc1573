/*
 * Looks up text by id in the messages bundle, which is loaded once when the class initializes, and
 * fills its placeholders with MessageFormat. An unknown id comes back wrapped in exclamation
 * marks, for example !foo!, so a missing key shows up in the output instead of throwing.
 */
package org.talend.transform.avro.flattener;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
            .getBundle("org.talend.transform.avro.flattener.messages");

    private Messages() {
    }

    public static String getMessage(final String msgId, final Object... args) {
        try {
            final String msg = MESSAGE_BUNDLE.getString(msgId);
            return MessageFormat.format(msg, args);
        } catch (final MissingResourceException e) {
            return new StringBuilder(String.valueOf('!')).append(msgId)
                    .append('!').toString();
        }
    }

}
