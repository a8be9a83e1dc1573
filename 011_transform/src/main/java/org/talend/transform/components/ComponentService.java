/*
 * Gives the designer localized resource bundles and the owning plugin through
 * ILocalProviderService; the plugin is ComponentPlugin's running instance.
 */
package org.talend.transform.components;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.talend.designer.core.ILocalProviderService;

public class ComponentService implements ILocalProviderService {

    @Override
    public ResourceBundle getResourceBundle(String resourName) {
        // Loads the named bundle for the default locale through a ResClassLoader wrapping this
        // class's loader.
        return ResourceBundle.getBundle(resourName, Locale.getDefault(),  //$NON-NLS-1$
                new ResClassLoader(getClass().getClassLoader()));
    }

    @Override
    public AbstractUIPlugin getPlugin() {
        return ComponentPlugin.getDefault();
    }
}
