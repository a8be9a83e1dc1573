/*
 * Contract for contributed providers: return a controller for the given property, or null to let
 * the next provider try.
 */
package org.talend.transform.components.extensions;

import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.ui.editor.properties.controllers.AbstractElementPropertySectionController;

public interface IControllerUI {
	AbstractElementPropertySectionController getController(IDynamicProperty dp);
}
