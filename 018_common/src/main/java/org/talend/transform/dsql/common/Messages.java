/*
 * Looks up message text by id in this package's "messages" resource bundle, loaded once at class
 * initialization, and hands the arguments to `MessagesCore` for formatting.
 */
package org.talend.transform.dsql.common;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE =
            ResourceBundle.getBundle("org.talend.transform.dsql.common.messages");
    
    private Messages() {
	}

    public static String getMessage(String msgId, Object... args) {
    	return MessagesCore.getString(msgId, MESSAGE_BUNDLE, args);
    }
    
}
