package org.talend.transform.camel;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the Camel component, from the bundle {@code messages.properties} of this package. The
 * callers format the text with its arguments.
 */
class TdmMessages {

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.camel.messages"); //$NON-NLS-1$

    private TdmMessages() {
    }

    /**
     * @return the text of the key, or the key between '!' when the bundle has no such key
     */
    static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
