/*
 * Resolves localized text for the component plugin from the "messages" resource bundle, which is
 * loaded once when the class initializes, by delegating to MessagesCore with a fixed plugin id.
 */
package org.talend.transform.component.thmap.i18n;

import java.util.ResourceBundle;

import org.talend.commons.i18n.MessagesCore;

public class Messages extends MessagesCore {
    private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "org.talend.transform.components";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Private so the class is used only through its static methods.
     */
    private Messages() {
    }

    public static String getString(final String key) {
        return getString(key, PLUGIN_ID, RESOURCE_BUNDLE);
    }

    public static String getString(final String key, final Object... args) {
        return MessagesCore.getString(key, PLUGIN_ID, RESOURCE_BUNDLE, args);
    }
}
