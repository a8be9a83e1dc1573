package org.talend.transform.dependencies;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

/**
 * This class is a facility to retrieve localized messages for the classes in package <code>org.talend.transform.dependencies</code>
 * <br>Localized strings are stored in file <code>org.talend.transform.dependencies.messages.properties</code>
 */
public class Messages extends MessagesCore {

    /**
     * The bundle is loaded once, when the class initializes. A missing bundle makes that
     * initialization fail.
     */
    private static final ResourceBundle MESSAGE_BUNDLE =
            ResourceBundle.getBundle("org.talend.transform.dependencies.messages");

    /**
     * This class has only static access and no instances.
     */
    private Messages() {}

    public static String getMessage(String msgId, Object... args) {
        return MessagesCore.getString(msgId, MESSAGE_BUNDLE, args);
    }
}
