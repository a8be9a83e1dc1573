// Stand-in for the host studio's IComponentsFactory (org.talend.core.model.components): the components known to the studio.
package org.talend.core.model.components;

import java.util.Set;

public interface IComponentsFactory {

    /** The known components; adding to this set makes a component known. */
    Set<IComponent> getComponents();

    /** The component of this name in this palette, or null. */
    default IComponent get(String name, String paletteType) {
        for (IComponent component : getComponents()) {
            if (component.getName().equals(name)
                    && (paletteType == null || paletteType.equals(component.getPaletteType()))) {
                return component;
            }
        }
        return null;
    }
}
