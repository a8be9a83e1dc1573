/*
 * Concrete EMF object for the HDatabaseItem type. All its state comes from FileItemImpl, and it
 * only reports its own EClass.
 */
package org.talend.transform.views.model.transform.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.impl.FileItemImpl;
import org.talend.transform.views.model.transform.HDatabaseItem;
import org.talend.transform.views.model.transform.TransformPackage;

public class HDatabaseItemImpl extends FileItemImpl implements HDatabaseItem {

	/**
	 * Protected, so instances are expected to come from TransformFactoryImpl.createHDatabaseItem.
	 */
	protected HDatabaseItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Returning the literal ties reflective EMF calls to the HDATABASE_ITEM metadata. The
		// first call initialises the package if it is not yet done.
		return TransformPackage.Literals.HDATABASE_ITEM;
	}

}
