/*
 * Builds the property-section controller for a map parameter. generate first asks the controller
 * UI extension manager for a controller built from the stored dynamic property. Only when that
 * returns null does it fall back to a new MapperSectionController. setDynamicProperty has to be
 * called before generate, because both branches pass the stored property along.
 */
package org.talend.transform.components.controller;

import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.ui.editor.properties.controllers.AbstractElementPropertySectionController;
import org.talend.designer.core.ui.editor.properties.controllers.generator.IControllerGenerator;
import org.talend.transform.components.extensions.ControllerUIExtensionManager;

/**
 * Generates the controller for map properties, preferring one contributed through the controller UI extensions.
 */
public class MapControllerGenerator implements IControllerGenerator {

    /**
     * Null until setDynamicProperty runs; generate hands it on unchanged to whichever controller
     * it builds.
     */
    private IDynamicProperty dp;

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.designer.core.ui.editor.properties.controllers.generator.IControllerGenerator#generate()
     */
    public AbstractElementPropertySectionController generate() {
        // A non-null controller from an extension takes precedence over the default one.
        AbstractElementPropertySectionController ret = ControllerUIExtensionManager.getInstance().generate(this.dp);
        if (ret != null) {
            return ret;
        }
        return new MapperSectionController(this.dp);
    }

    /*
     * (non-Javadoc)
     * 
     * @seeorg.talend.designer.core.ui.editor.properties.controllers.generator.IControllerGenerator#
     * setDynamicProperty (org.talend.core.ui.properties.tab.IDynamicProperty)
     */
    public void setDynamicProperty(IDynamicProperty dp) {
        this.dp = dp;
    }

}
