// Stand-in for the host's custom map extension point: the kinds of map registered under com.valtano.transform.editor.customMap, by order
package com.valtano.transform.editor.custommap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

public class CustomMaps {

    public static final String EXTENSION_POINT_ID = "com.valtano.transform.editor.customMap";

    /**
     * The registered kinds of map (element customMap, attribute class), by their order.
     */
    public static List<INewCustomMap> getCustomMaps() {
        List<INewCustomMap> res = new ArrayList<>();
        IExtensionRegistry registry = RegistryFactory.getRegistry();
        if (registry != null) {
            for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
                try {
                    res.add((INewCustomMap) element.createExecutableExtension("class"));
                } catch (CoreException e) {
                    // a kind of map that cannot be created is left out
                }
            }
        }
        res.sort(Comparator.comparingInt(INewCustomMap::getOrder));
        return res;
    }
}
