/*
 * Collects the toolbar actions that plugins contribute to the tree mapper through an Eclipse
 * extension point. A lazily created singleton scans every extension of that point on each
 * getTreeMapperActions call. It instantiates the class attribute of each mainToolbarAction element
 * and keeps the instances that are TreeMapperAction. The method returns null when the extension
 * point is not registered, and an empty list when there are no matching contributions.
 */
package org.talend.transform.dsql.map.editor.treemapper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.treemapper.actions.TreeMapperAction;

public class TreeMapperMainToolbarExtensionManager {

	public static final String TREE_MAPPER_MAIN_TOOLBAR_EXTENSION_POINT =
			"org.talend.transform.dsql.map.editor.treeMapperMainToolbarExtension"; //$NON-NLS-1$

	public static final String TREE_MAPPER_MAIN_TOOLBAR_EXTENSION_POINT_CONFIGURABLE_ELEMENT =
			"mainToolbarAction"; //$NON-NLS-1$

	public static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

	private static TreeMapperMainToolbarExtensionManager singleton = null;

	/**
	 * The single instance is created on the first call and reused afterwards.
	 */
	public static TreeMapperMainToolbarExtensionManager getInstance() {
		if (singleton == null) {
			singleton = new TreeMapperMainToolbarExtensionManager();
		}
		return singleton;
	}

	private TreeMapperMainToolbarExtensionManager() {
	}

	public List<TreeMapperAction> getTreeMapperActions() {
		List<TreeMapperAction> actions = new ArrayList<>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(TREE_MAPPER_MAIN_TOOLBAR_EXTENSION_POINT);
		if (point == null) { // if extension point does not exist
			return null;
		}
		for (IExtension ext : point.getExtensions()) {
			// extension point configurable elements
			for (IConfigurationElement configElement : ext.getConfigurationElements()) {
				String configElementName = configElement.getName();
				// if it is a definition for defining a tree mapper action
				if (TREE_MAPPER_MAIN_TOOLBAR_EXTENSION_POINT_CONFIGURABLE_ELEMENT
						.equals(configElementName)) {
					try {
						// Each call creates new action instances. Objects of other types are
						// dropped without notice.
						Object instance = configElement.createExecutableExtension(ATTRIBUTE_CLASS);
						if (instance instanceof TreeMapperAction) {
							actions.add((TreeMapperAction) instance);
						}
					} catch (CoreException e) {
						// One contribution that cannot be created ends the whole scan, and the
						// actions already collected are discarded.
						throw new DsqlMapEditorException(
								"Cannot instantiate tree mapper action from extension " //$NON-NLS-1$
										+ TREE_MAPPER_MAIN_TOOLBAR_EXTENSION_POINT,
								e);
					}
				}
			}
		}
		return actions;
	}
}
