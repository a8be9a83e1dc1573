/*
 * Looks up localized text by key in the controller package's messages bundle, formatting it with
 * optional arguments through the inherited getString helper.
 */
package org.talend.transform.views.dsql.controller;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.views.dsql.controller.messages"); //$NON-NLS-1$

    private Messages() {}
    
    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
    
}
