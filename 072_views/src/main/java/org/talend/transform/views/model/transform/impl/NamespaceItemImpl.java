/*
 * Concrete EMF object for the NamespaceItem type. All its state comes from FileItemImpl, and it
 * only reports its own EClass.
 */
package org.talend.transform.views.model.transform.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.impl.FileItemImpl;
import org.talend.transform.views.model.transform.NamespaceItem;
import org.talend.transform.views.model.transform.TransformPackage;

public class NamespaceItemImpl extends FileItemImpl implements NamespaceItem {

	/**
	 * Protected, so instances are expected to come from TransformFactoryImpl.createNamespaceItem.
	 */
	protected NamespaceItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Reflective EMF calls see this object as NAMESPACE_ITEM, and reading the literal forces
		// package initialisation.
		return TransformPackage.Literals.NAMESPACE_ITEM;
	}

}
