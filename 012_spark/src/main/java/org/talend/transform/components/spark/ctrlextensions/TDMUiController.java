/*
 * Supplies the property-section controller for Spark TDM components: getController returns null
 * for any other element, and otherwise looks up the component's name and chooses a controller from
 * it.
 */
package org.talend.transform.components.spark.ctrlextensions;

import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.ui.editor.properties.controllers.AbstractElementPropertySectionController;
import org.talend.transform.components.extensions.IControllerUI;
import org.talend.transform.components.spark.TDMExternalNodeFactory;
import org.talend.transform.components.utils.ComponentUtils;

public class TDMUiController implements IControllerUI {

    @Override
    public AbstractElementPropertySectionController getController(IDynamicProperty dp) {
        if (TDMExternalNodeFactory.isSparkTdmComponent(dp)) {
            String componentName = ComponentUtils.getComponent(dp).getName();
            return getSectionController(componentName, dp);
        }

        return null;

    }

    private static AbstractElementPropertySectionController getSectionController(String componentName, IDynamicProperty dp) {
        // Only tHMapRecord gets its own controller; every other name falls through the empty
        // default to the generic TDMController.
        switch (componentName) {
        case "tHMapRecord":
            return new THMapRecordSectionController(dp);
        default:
        }
        return new TDMController(dp);
    }

}
