/*
 * EMF factory contract with one create method for each of the six file item types. It also gives a
 * way back to the package that describes those types.
 */
package org.talend.transform.views.model.transform;

import org.eclipse.emf.ecore.EFactory;
import org.talend.transform.views.model.transform.impl.TransformFactoryImpl;

public interface TransformFactory extends EFactory {

	/**
	 * The shared factory is resolved once, when the interface is first used.
	 * TransformFactoryImpl.init prefers the instance registered under the package namespace URI.
	 */
	TransformFactory eINSTANCE = TransformFactoryImpl.init();

	MapsItem createMapsItem();

	StructuresItem createStructuresItem();

	NamespaceItem createNamespaceItem();

	SampleDataItem createSampleDataItem();

	ReportItem createReportItem();

	HDatabaseItem createHDatabaseItem();

	TransformPackage getTransformPackage();

}
