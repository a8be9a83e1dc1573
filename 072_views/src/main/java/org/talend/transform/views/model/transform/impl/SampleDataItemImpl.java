/*
 * Concrete EMF object for the SampleDataItem type. All its state comes from FileItemImpl, and it
 * only reports its own EClass.
 */
package org.talend.transform.views.model.transform.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.impl.FileItemImpl;
import org.talend.transform.views.model.transform.SampleDataItem;
import org.talend.transform.views.model.transform.TransformPackage;

public class SampleDataItemImpl extends FileItemImpl implements SampleDataItem {

	/**
	 * Protected, so instances are expected to come from TransformFactoryImpl.createSampleDataItem.
	 */
	protected SampleDataItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Reflective EMF calls see this object as SAMPLE_DATA_ITEM, and reading the literal forces
		// package initialisation.
		return TransformPackage.Literals.SAMPLE_DATA_ITEM;
	}

}
