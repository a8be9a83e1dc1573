/*
 * Returns user-facing messages by id from the flattener message bundle, which is loaded once when
 * the class initializes, and fills in arguments through MessagesCore.getString.
 */
package org.talend.transform.flattener;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

/**
 * END-USER messages entry point.<br>
 *
 */
public class Messages extends MessagesCore {

    private final static ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.flattener.messages");//$NON-NLS-1$

    private Messages() {
    }

    public static String getMessage(String msgId, Object...args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }

}
