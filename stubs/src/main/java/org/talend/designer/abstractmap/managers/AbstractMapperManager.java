// Stand-in for the host studio's AbstractMapperManager (org.talend.designer.abstractmap.managers): what a mapper's
// editor works with.
package org.talend.designer.abstractmap.managers;

import org.talend.designer.abstractmap.AbstractMapComponent;

public abstract class AbstractMapperManager {

    private final AbstractMapComponent component;

    public AbstractMapperManager(AbstractMapComponent component) {
        this.component = component;
    }

    public AbstractMapComponent getAbstractMapComponent() {
        return component;
    }

    public abstract boolean isDataChanged();

    public abstract ILinkManager getLinkManager();

    public abstract AbstractUIManager getUiManager();
}
