/*
 * Resolves parser message texts by id from the org.talend.transform.parser.messages bundle,
 * passing the id, bundle and arguments to the inherited getString.
 */
package org.talend.transform.parser;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore{

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.parser.messages");

    private Messages(){}

    public static String getMessage(String msgId, Object ... args){
        return getString(msgId, MESSAGE_BUNDLE, args);
    }

}
