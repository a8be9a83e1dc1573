/*
 * Concrete EMF object for the StructuresItem type. All its state comes from FileItemImpl, and it
 * only reports its own EClass.
 */
package org.talend.transform.views.model.transform.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.impl.FileItemImpl;
import org.talend.transform.views.model.transform.StructuresItem;
import org.talend.transform.views.model.transform.TransformPackage;

public class StructuresItemImpl extends FileItemImpl implements StructuresItem {

	/**
	 * Protected, so instances are expected to come from TransformFactoryImpl.createStructuresItem.
	 */
	protected StructuresItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Reflective EMF calls see this object as STRUCTURES_ITEM, and reading the literal forces
		// package initialisation.
		return TransformPackage.Literals.STRUCTURES_ITEM;
	}

}
