/*
 * Concrete EMF object for the ReportItem type. All its state comes from FileItemImpl, and it only
 * reports its own EClass.
 */
package org.talend.transform.views.model.transform.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.impl.FileItemImpl;
import org.talend.transform.views.model.transform.ReportItem;
import org.talend.transform.views.model.transform.TransformPackage;

public class ReportItemImpl extends FileItemImpl implements ReportItem {

	/**
	 * Protected, so instances are expected to come from TransformFactoryImpl.createReportItem.
	 */
	protected ReportItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Reflective EMF calls see this object as REPORT_ITEM, and reading the literal forces
		// package initialisation.
		return TransformPackage.Literals.REPORT_ITEM;
	}

}
