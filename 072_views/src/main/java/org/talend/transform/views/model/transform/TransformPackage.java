/*
 * EMF package contract for the transform model: its name, namespace URI and prefix, the integer
 * IDs of its six classifiers and their features, and accessors for their EClass metadata. The
 * factory's create switch reads the classifier IDs, and TransformPackageImpl passes them to
 * createEClass. The two sides must therefore keep the same numbers.
 */
package org.talend.transform.views.model.transform;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.talend.transform.views.model.transform.impl.TransformPackageImpl;

public interface TransformPackage extends EPackage {

	public static final String eNAME = "transform";

	public static final String eNS_URI = "http://www.talend.org/Transform";

	public static final String eNS_PREFIX = "Transform";

	/**
	 * Evaluating this field runs TransformPackageImpl.init, which builds and registers the package
	 * metadata. Anything that reads Literals forces this to happen first.
	 */
	TransformPackage eINSTANCE = TransformPackageImpl.init();

	/**
	 * Classifier IDs run from 0 to 5 in the order the classes are created in
	 * TransformPackageImpl.createPackageContents. Each ID is also a case label in
	 * TransformFactoryImpl.create, so renumbering one side alone sends create to the wrong class.
	 */
	int MAPS_ITEM = 0;

	/**
	 * No item type declares features of its own, so all six share the same nine feature IDs, 0 to
	 * 8. These IDs and the count must stay in step with the features inherited from the FileItem
	 * supertype.
	 */
	int MAPS_ITEM__PROPERTY = 0;

	int MAPS_ITEM__STATE = 1;

	int MAPS_ITEM__PARENT = 2;

	int MAPS_ITEM__REFERENCE_RESOURCES = 3;

	int MAPS_ITEM__FILE_EXTENSION = 4;

	int MAPS_ITEM__NEED_VERSION = 5;

	int MAPS_ITEM__NAME = 6;

	int MAPS_ITEM__EXTENSION = 7;

	int MAPS_ITEM__CONTENT = 8;

	/**
	 * Feature count is one past the last feature ID: CONTENT is 8, so the count is 9.
	 */
	int MAPS_ITEM_FEATURE_COUNT = 9;

	int STRUCTURES_ITEM = 1;

	int STRUCTURES_ITEM__PROPERTY = 0;

	int STRUCTURES_ITEM__STATE = 1;

	int STRUCTURES_ITEM__PARENT = 2;

	int STRUCTURES_ITEM__REFERENCE_RESOURCES = 3;

	int STRUCTURES_ITEM__FILE_EXTENSION = 4;

	int STRUCTURES_ITEM__NEED_VERSION = 5;

	int STRUCTURES_ITEM__NAME = 6;

	int STRUCTURES_ITEM__EXTENSION = 7;

	int STRUCTURES_ITEM__CONTENT = 8;

	int STRUCTURES_ITEM_FEATURE_COUNT = 9;

	int NAMESPACE_ITEM = 2;

	int NAMESPACE_ITEM__PROPERTY = 0;

	int NAMESPACE_ITEM__STATE = 1;

	int NAMESPACE_ITEM__PARENT = 2;

	int NAMESPACE_ITEM__REFERENCE_RESOURCES = 3;

	int NAMESPACE_ITEM__FILE_EXTENSION = 4;

	int NAMESPACE_ITEM__NEED_VERSION = 5;

	int NAMESPACE_ITEM__NAME = 6;

	int NAMESPACE_ITEM__EXTENSION = 7;

	int NAMESPACE_ITEM__CONTENT = 8;

	int NAMESPACE_ITEM_FEATURE_COUNT = 9;

	int SAMPLE_DATA_ITEM = 3;

	int SAMPLE_DATA_ITEM__PROPERTY = 0;

	int SAMPLE_DATA_ITEM__STATE = 1;

	int SAMPLE_DATA_ITEM__PARENT = 2;

	int SAMPLE_DATA_ITEM__REFERENCE_RESOURCES = 3;

	int SAMPLE_DATA_ITEM__FILE_EXTENSION = 4;

	int SAMPLE_DATA_ITEM__NEED_VERSION = 5;

	int SAMPLE_DATA_ITEM__NAME = 6;

	int SAMPLE_DATA_ITEM__EXTENSION = 7;

	int SAMPLE_DATA_ITEM__CONTENT = 8;

	int SAMPLE_DATA_ITEM_FEATURE_COUNT = 9;

	int REPORT_ITEM = 4;

	int REPORT_ITEM__PROPERTY = 0;

	int REPORT_ITEM__STATE = 1;

	int REPORT_ITEM__PARENT = 2;

	int REPORT_ITEM__REFERENCE_RESOURCES = 3;

	int REPORT_ITEM__FILE_EXTENSION = 4;

	int REPORT_ITEM__NEED_VERSION = 5;

	int REPORT_ITEM__NAME = 6;

	int REPORT_ITEM__EXTENSION = 7;

	int REPORT_ITEM__CONTENT = 8;

	int REPORT_ITEM_FEATURE_COUNT = 9;

	int HDATABASE_ITEM = 5;

	int HDATABASE_ITEM__PROPERTY = 0;

	int HDATABASE_ITEM__STATE = 1;

	int HDATABASE_ITEM__PARENT = 2;

	int HDATABASE_ITEM__REFERENCE_RESOURCES = 3;

	int HDATABASE_ITEM__FILE_EXTENSION = 4;

	int HDATABASE_ITEM__NEED_VERSION = 5;

	int HDATABASE_ITEM__NAME = 6;

	int HDATABASE_ITEM__EXTENSION = 7;

	int HDATABASE_ITEM__CONTENT = 8;

	int HDATABASE_ITEM_FEATURE_COUNT = 9;

	EClass getMapsItem();

	EClass getStructuresItem();

	EClass getNamespaceItem();

	EClass getSampleDataItem();

	EClass getReportItem();

	EClass getHDatabaseItem();

	TransformFactory getTransformFactory();

	/**
	 * Static shortcuts to the EClass objects. Each field calls through eINSTANCE, so touching any
	 * literal first completes package initialisation.
	 */
	interface Literals {

		EClass MAPS_ITEM = TransformPackage.eINSTANCE.getMapsItem();

		EClass STRUCTURES_ITEM = TransformPackage.eINSTANCE.getStructuresItem();

		EClass NAMESPACE_ITEM = TransformPackage.eINSTANCE.getNamespaceItem();

		EClass SAMPLE_DATA_ITEM = TransformPackage.eINSTANCE.getSampleDataItem();

		EClass REPORT_ITEM = TransformPackage.eINSTANCE.getReportItem();

		EClass HDATABASE_ITEM = TransformPackage.eINSTANCE.getHDatabaseItem();

	}

}
