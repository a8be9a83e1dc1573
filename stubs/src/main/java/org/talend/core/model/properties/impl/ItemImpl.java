// Stand-in for the host studio's ItemImpl (org.talend.core.model.properties.impl). An item always has a state.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EObject;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;

public abstract class ItemImpl extends PropertiesObjectImpl implements Item {

    protected ItemImpl() {
        super();
    }

    @Override
    public Property getProperty() {
        return (Property) get("property");
    }

    @Override
    public void setProperty(Property value) {
        set("property", value);
    }

    @Override
    public ItemState getState() {
        // This stub makes and stores an empty ItemState the first time the state is read, so
        // getState() never returns null here. The studio's EMF-generated getter only returns
        // whatever was set, which is null until setState is called.
        ItemState state = (ItemState) get("state");
        if (state == null) {
            state = PropertiesFactory.eINSTANCE.createItemState();
            setState(state);
        }
        return state;
    }

    @Override
    public void setState(ItemState value) {
        set("state", value);
    }

    @Override
    public EObject getParent() {
        return (EObject) get("parent");
    }

    @Override
    public void setParent(EObject value) {
        set("parent", value);
    }

    @Override
    public String getFileExtension() {
        return (String) get("fileExtension");
    }

    @Override
    public void setFileExtension(String value) {
        set("fileExtension", value);
    }

    @Override
    public boolean isNeedVersion() {
        return flag("needVersion");
    }

    @Override
    public void setNeedVersion(boolean value) {
        set("needVersion", value);
    }
}
