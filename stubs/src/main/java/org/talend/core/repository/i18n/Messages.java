// Stand-in for the host studio's repository Messages (org.talend.core.repository.i18n): its texts.
package org.talend.core.repository.i18n;

import java.util.ResourceBundle;

import org.talend.commons.i18n.MessagesCore;

public final class Messages extends MessagesCore {

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("org.talend.core.repository.i18n.messages"); //$NON-NLS-1$

    private Messages() {
    }

    public static String getString(String key) {
        return getString(key, "org.talend.core.repository", RESOURCE_BUNDLE); //$NON-NLS-1$
    }

    public static String getString(String key, Object... args) {
        return getString(key, "org.talend.core.repository", RESOURCE_BUNDLE, args); //$NON-NLS-1$
    }
}
