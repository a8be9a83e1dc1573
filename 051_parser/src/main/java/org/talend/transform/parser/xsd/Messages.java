/*
 * Looks up xsd-package message texts in the org.talend.transform.parser.xsd.messages bundle by
 * passing the id, bundle and arguments to the inherited getString.
 */
package org.talend.transform.parser.xsd;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
            .getBundle("org.talend.transform.parser.xsd.messages");

    private Messages() {
    }

    public static String getMessage(final String msgId, final Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }

}
