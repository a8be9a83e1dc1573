/*
 * Looks up viewer message texts by id in the viewer's messages resource bundle and passes the
 * arguments on to the inherited getString.
 */
package org.talend.transform.doc.viewer;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.doc.viewer.messages");

    private Messages() {
    }

    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }

}
