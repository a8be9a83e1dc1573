// Stand-in for the host studio's MessagesCore (org.talend.commons.i18n): the base of the plug-ins' message bundles.
package org.talend.commons.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class MessagesCore {

    /** The text of a key, or "!key!" when the bundle has none. */
    public static String getString(String key, String pluginId, ResourceBundle resourceBundle) {
        if (resourceBundle == null) {
            return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        try {
            return resourceBundle.getString(key);
        } catch (MissingResourceException e) {
            return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** The text of a key with its {0}, {1} … replaced by the arguments. */
    public static String getString(String key, String pluginId, ResourceBundle resourceBundle, Object... args) {
        return MessageFormat.format(getString(key, pluginId, resourceBundle), args);
    }
}
