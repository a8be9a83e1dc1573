// Stand-in for the host studio's IControllerGenerator
// (org.talend.designer.core.ui.editor.properties.controllers.generator): makes the controller of a field type.
package org.talend.designer.core.ui.editor.properties.controllers.generator;

import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.ui.editor.properties.controllers.AbstractElementPropertySectionController;

public interface IControllerGenerator {

    AbstractElementPropertySectionController generate();

    void setDynamicProperty(IDynamicProperty dp);
}
