package org.talend.transform.components.controller;

import org.talend.core.model.process.INode;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.transform.components.extensions.MapController;
import org.talend.transform.components.utils.ComponentUtils;

/**
 * This is a custom controller to handle the properties for the maps. If the Hierarchical Mapper UI wants to add a
 * custom property, they should create a controller the derives from this class.
 */
public class MapperSectionController extends MapController {

    /**
     * Name of the element parameter that handleMapParameterUpdate resets to false.
     */
    public static final String IS_NEW = "IS_NEW";

    /**
     * Constructor for the MapperSectionController.
     * 
     * @param dp the appropriate dynamic property.
     */
    public MapperSectionController(IDynamicProperty dp) {
        super(dp);
    }

    /**
     * By default, we set the IS_NEW element parameter to false. This method may be overridden by subclasses.
     */
    protected void handleMapParameterUpdate() {
        // The cast requires the edited element to be an INode; any other element type throws
        // ClassCastException here.
        ComponentUtils.setElementParameter((INode) this.elem, IS_NEW, Boolean.FALSE);
    }

}
