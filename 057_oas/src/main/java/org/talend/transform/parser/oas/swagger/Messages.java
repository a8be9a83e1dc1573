/*
 * Looks up message text in the swagger messages resource bundle and passes the arguments on to the
 * shared core formatting.
 */
package org.talend.transform.parser.oas.swagger;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

    /**
     * A missing bundle makes class initialization fail.
     */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
            .getBundle("org.talend.transform.parser.oas.swagger.messages");

    private Messages() {
    }

    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
