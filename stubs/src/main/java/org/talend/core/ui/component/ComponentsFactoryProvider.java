// Stand-in for the host studio's ComponentsFactoryProvider (org.talend.core.ui.component): gives the studio's
// components factory, an in-memory set of components.
package org.talend.core.ui.component;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.components.IComponentsFactory;

public final class ComponentsFactoryProvider {

    private static final Set<IComponent> COMPONENTS = new CopyOnWriteArraySet<>();

    private static final IComponentsFactory FACTORY = () -> COMPONENTS;

    private ComponentsFactoryProvider() {
    }

    public static IComponentsFactory getInstance() {
        return FACTORY;
    }
}
