/*
 * Concrete EMF object for the MapsItem type. All its state comes from FileItemImpl, and it only
 * reports its own EClass.
 */
package org.talend.transform.views.model.transform.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.impl.FileItemImpl;
import org.talend.transform.views.model.transform.MapsItem;
import org.talend.transform.views.model.transform.TransformPackage;

public class MapsItemImpl extends FileItemImpl implements MapsItem {

	/**
	 * Protected, so instances are expected to come from TransformFactoryImpl.createMapsItem.
	 */
	protected MapsItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Reflective EMF calls see this object as MAPS_ITEM, and reading the literal forces
		// package initialisation.
		return TransformPackage.Literals.MAPS_ITEM;
	}

}
