/*
 * Loads, once per process, every contributed controllerUI extension from the Eclipse extension
 * registry into a list, then asks each entry in turn for a property section controller.
 * getInstance builds the single instance, whose constructor fills the list before generate reads
 * it.
 */
package org.talend.transform.components.extensions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.ui.editor.properties.controllers.AbstractElementPropertySectionController;

public class ControllerUIExtensionManager {

	private static ControllerUIExtensionManager singleton = null;
	private List<IControllerUI> uiExtensionList;

	public static ControllerUIExtensionManager getInstance() {
		// The result of new is not kept here; the constructor stores itself in singleton, which is
		// then returned.
		if(singleton == null)
			new ControllerUIExtensionManager();
		
		return singleton;
	}
	
	private ControllerUIExtensionManager() {
		singleton = this;
		initializeExtension();
	}
	
	private void initializeExtension() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint ep = reg.getExtensionPoint("org.talend.transform.components.controllerUIExtension");
		if (ep == null)
			return;

		IExtension[] exts = ep.getExtensions();
		for (IExtension ext : exts) {
			for (IConfigurationElement ce : ext.getConfigurationElements()) {
				String name = ce.getName();
				if ("controllerUI".equals(name)) {
					try {
						// Instantiates the class named by the element's class attribute; objects
						// not implementing IControllerUI are dropped without notice.
						Object no = ce.createExecutableExtension("class");
						if (no instanceof IControllerUI)
							getUIControllerExtensions().add((IControllerUI) no);
					} catch (CoreException e) {
						// A failing contribution is only logged, so the remaining elements still
						// load.
						ExceptionHandler.log("Error Loading TDM UI Controller Extension");
					}
				}
			}
		}
	}
	
	private List<IControllerUI> getUIControllerExtensions() {
		if(uiExtensionList == null)
			uiExtensionList = new ArrayList<IControllerUI>();
		
		return uiExtensionList;
	}

	/**
	 * Returns the first non-null controller in registry order, or null when no extension handles
	 * the property or none were loaded.
	 */
	public AbstractElementPropertySectionController generate(IDynamicProperty dp) {
		
		for(IControllerUI ui : getUIControllerExtensions()) {
			AbstractElementPropertySectionController controller = ui.getController(dp);
			if(controller!=null)
				return controller;
		}
		return null;
	}
	
}
