package org.talend.transform.common.message;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the {@code Messages} classes: looks a message up in the bundle of the subclass and formats
 * it with its arguments ({@code {0}} place holders).
 */
public abstract class MessagesCore {

    protected MessagesCore() {
    }

    /**
     * @return the formatted message, or the key between '!' when the bundle has no such key
     */
    public static String getString(String msgId, ResourceBundle bundle, Object... args) {
        try {
            return MessageFormat.format(bundle.getString(msgId), args);
        } catch (MissingResourceException e) {
            return '!' + msgId + '!';
        }
    }
}
