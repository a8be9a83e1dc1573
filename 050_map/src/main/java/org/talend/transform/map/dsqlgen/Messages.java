/*
 * Looks up localized messages in this package's "messages" resource bundle and formats them with
 * arguments through MessagesCore. The private constructor keeps the class usable only through its
 * static method.
 */
package org.talend.transform.map.dsqlgen;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle(Messages.class.getPackage().getName() + ".messages");

    private Messages() {
    }

    public static String getMessage(final String msgId, final Object... args) {
        return MessagesCore.getString(msgId, MESSAGE_BUNDLE, args);
    }
}
