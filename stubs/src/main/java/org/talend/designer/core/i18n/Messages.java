// Stand-in for the host studio's designer Messages (org.talend.designer.core.i18n): its texts.
package org.talend.designer.core.i18n;

import java.util.ResourceBundle;

import org.talend.commons.i18n.MessagesCore;

public final class Messages extends MessagesCore {

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("org.talend.designer.core.i18n.messages"); //$NON-NLS-1$

    private Messages() {
    }

    public static String getString(String key) {
        return getString(key, "org.talend.designer.core", RESOURCE_BUNDLE); //$NON-NLS-1$
    }
}
