/*
 * Supplies the Used Maps parameter with a UsedMapsController. setDynamicProperty stores the
 * property, and each generate call builds a new controller around it. No extension manager is
 * consulted here, so the controller type is fixed.
 */
package org.talend.transform.components.controller;

import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.ui.editor.properties.controllers.AbstractElementPropertySectionController;
import org.talend.designer.core.ui.editor.properties.controllers.generator.IControllerGenerator;

/**
 * Generates the controller for the Used Maps parameter.
 */
public class UsedMapsControllerGenerator implements IControllerGenerator {

    /**
     * Null until setDynamicProperty runs; generate passes it unchanged to the new controller.
     */
    private IDynamicProperty dp;

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.designer.core.ui.editor.properties.controllers.generator.IControllerGenerator#generate()
     */
    public AbstractElementPropertySectionController generate() {
        return new UsedMapsController(this.dp);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.designer.core.ui.editor.properties.controllers.generator.IControllerGenerator
     * #setDynamicProperty (org.talend.core.ui.properties.tab.IDynamicProperty)
     */
    public void setDynamicProperty(IDynamicProperty dp) {
        this.dp = dp;
    }

}
