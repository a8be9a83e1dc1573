/*
 * Finds every contribution to the main-toolbar extension point in the Eclipse extension registry
 * and instantiates it. getInstance hands out one lazily created manager, and
 * getDsqlMapContributors walks each extension's configuration elements, keeps those named
 * mainToolbarContributor, creates the object named by their class attribute and returns the ones
 * that are AbstractDsqlMapEditorContributor instances.
 */
package org.talend.transform.dsql.map.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Manager of extension point
 *
 */
public class DsqlMapEditorMainToolbarExtensionManager {

	/**
	 * Extension point identifier
	 */
	public static final String DSQL_MAP_MAIN_TOOLBAR_EXTENSION_POINT = "org.talend.transform.dsql.map.editor.dsqlMapEditorMainToolbarExtension"; //$NON-NLS-1$

	/**
	 * Configuration element name
	 */
	public static final String DSQL_MAP_MAIN_TOOLBAR_EXTENSION_POINT_CONFIGURABLE_ELEMENT = "mainToolbarContributor";

	/**
	 * Attribute class
	 */
	public static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

	/**
	 * Set by the first getInstance call and reused for every later call.
	 */
	private static DsqlMapEditorMainToolbarExtensionManager singleton = null;

	public static DsqlMapEditorMainToolbarExtensionManager getInstance() {
		if (singleton == null) {
			singleton = new DsqlMapEditorMainToolbarExtensionManager();
		}
		return singleton;
	}

	/**
	 * Private so instances come only from getInstance.
	 */
	private DsqlMapEditorMainToolbarExtensionManager() {
	}

	public List<AbstractDsqlMapEditorContributor> getDsqlMapContributors() {
		List<AbstractDsqlMapEditorContributor> contributors = new ArrayList<AbstractDsqlMapEditorContributor>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(DSQL_MAP_MAIN_TOOLBAR_EXTENSION_POINT);
		// When the extension point is not registered the method returns null instead of an empty
		// list, so callers must check for null.
		if (point == null) {
			return null;
		}
		IExtension[] extensions = point.getExtensions();
		for (IExtension ext : extensions) {
			IConfigurationElement[] configurableElements = ext.getConfigurationElements();
			for (IConfigurationElement configElement : configurableElements) {
				String configElementName = configElement.getName();
				if (DSQL_MAP_MAIN_TOOLBAR_EXTENSION_POINT_CONFIGURABLE_ELEMENT.equals(configElementName)) {
					try {
						// Instantiates the class named by the class attribute; objects of any
						// other type are silently dropped.
						Object instance = configElement.createExecutableExtension(ATTRIBUTE_CLASS);
						if (instance instanceof AbstractDsqlMapEditorContributor) {
							contributors.add((AbstractDsqlMapEditorContributor) instance);
						}
					} catch (CoreException e) {
						// One failed instantiation aborts the whole scan, wrapping the
						// CoreException with the extension point id appended to the message.
						throw new DsqlMapEditorException(Messages.getMessage("DsqlMapEditorMainToolbarExtenstionManager.error")
								+ DSQL_MAP_MAIN_TOOLBAR_EXTENSION_POINT, e);
					}
				}
			}
		}
		return contributors;
	}
}
