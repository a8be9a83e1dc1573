/*
 * Builds the EMF metadata for the transform model at run time and publishes it in the global
 * EPackage registry under its namespace URI. Static init runs the steps in a fixed order: pick or
 * make the instance, make sure the properties package is loaded, create the six EClasses, fill
 * them in, freeze, then register. Three boolean flags make init, createPackageContents and
 * initializePackageContents each do their work once, and the getters return null until
 * createPackageContents has run.
 */
package org.talend.transform.views.model.transform.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.transform.views.model.transform.HDatabaseItem;
import org.talend.transform.views.model.transform.MapsItem;
import org.talend.transform.views.model.transform.NamespaceItem;
import org.talend.transform.views.model.transform.ReportItem;
import org.talend.transform.views.model.transform.SampleDataItem;
import org.talend.transform.views.model.transform.StructuresItem;
import org.talend.transform.views.model.transform.TransformFactory;
import org.talend.transform.views.model.transform.TransformPackage;

public class TransformPackageImpl extends EPackageImpl implements TransformPackage {

	/**
	 * The EClass fields stay null until createPackageContents assigns them.
	 */
	private EClass mapsItemEClass = null;

	private EClass structuresItemEClass = null;

	private EClass namespaceItemEClass = null;

	private EClass sampleDataItemEClass = null;

	private EClass reportItemEClass = null;

	private EClass hDatabaseItemEClass = null;

	/**
	 * Passing TransformFactory.eINSTANCE makes the factory initialise here if it has not already
	 * done so.
	 */
	private TransformPackageImpl() {
		super(eNS_URI, TransformFactory.eINSTANCE);
	}

	/**
	 * Static guard: a second init call just returns what the registry holds under the namespace
	 * URI.
	 */
	private static boolean isInited = false;

	public static TransformPackage init() {
		if (isInited) {
			return (TransformPackage) EPackage.Registry.INSTANCE.getEPackage(TransformPackage.eNS_URI);
		}

		// Reuses an instance already registered under the URI when it is a TransformPackageImpl;
		// otherwise a new one is built.
		TransformPackageImpl theTransformPackage = (TransformPackageImpl) (EPackage.Registry.INSTANCE
				.get(TransformPackage.eNS_URI) instanceof TransformPackageImpl ? EPackage.Registry.INSTANCE
				.get(TransformPackage.eNS_URI) : new TransformPackageImpl());

		// The flag is set before the metadata is built. A nested call that reaches init while this
		// one is still running therefore returns early instead of building a second package.
		isInited = true;

		// Touching the properties package makes it initialise and register itself.
		// initializePackageContents later finds it in the registry by URI, so this must run first.
		PropertiesPackage.eINSTANCE.eClass();

		// Creation must precede initialisation, because initializePackageContents reads the EClass
		// fields that this call assigns.
		theTransformPackage.createPackageContents();

		theTransformPackage.initializePackageContents();

		// The metadata is frozen once it is complete, before it is made visible in the registry.
		theTransformPackage.freeze();

		EPackage.Registry.INSTANCE.put(TransformPackage.eNS_URI, theTransformPackage);
		return theTransformPackage;
	}

	@Override
	public EClass getMapsItem() {
		return mapsItemEClass;
	}

	@Override
	public EClass getStructuresItem() {
		return structuresItemEClass;
	}

	@Override
	public EClass getNamespaceItem() {
		return namespaceItemEClass;
	}

	@Override
	public EClass getSampleDataItem() {
		return sampleDataItemEClass;
	}

	@Override
	public EClass getReportItem() {
		return reportItemEClass;
	}

	@Override
	public EClass getHDatabaseItem() {
		return hDatabaseItemEClass;
	}

	@Override
	public TransformFactory getTransformFactory() {
		return (TransformFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * Creates one empty EClass per classifier. The isCreated flag makes repeat calls do nothing.
	 */
	public void createPackageContents() {
		if (isCreated) {
			return;
		}
		isCreated = true;

		// The constant given to createEClass becomes the EClass's classifier ID, and
		// TransformFactoryImpl.create switches on that ID.
		mapsItemEClass = createEClass(MAPS_ITEM);

		structuresItemEClass = createEClass(STRUCTURES_ITEM);

		namespaceItemEClass = createEClass(NAMESPACE_ITEM);

		sampleDataItemEClass = createEClass(SAMPLE_DATA_ITEM);

		reportItemEClass = createEClass(REPORT_ITEM);

		hDatabaseItemEClass = createEClass(HDATABASE_ITEM);
	}

	private boolean isInitialized = false;

	/**
	 * Names the package and then completes each EClass. It needs createPackageContents to have run
	 * first, and the isInitialized flag makes repeat calls do nothing.
	 */
	public void initializePackageContents() {
		if (isInitialized) {
			return;
		}
		isInitialized = true;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// This lookup depends on the properties package having been registered by the eINSTANCE
		// touch in init.
		PropertiesPackage thePropertiesPackage = (PropertiesPackage) EPackage.Registry.INSTANCE
				.getEPackage("http://www.talend.org/properties");

		// Every item type takes FileItem as its supertype, which is where all nine of its features
		// come from.
		mapsItemEClass.getESuperTypes().add(thePropertiesPackage.getFileItem());
		structuresItemEClass.getESuperTypes().add(thePropertiesPackage.getFileItem());
		namespaceItemEClass.getESuperTypes().add(thePropertiesPackage.getFileItem());
		sampleDataItemEClass.getESuperTypes().add(thePropertiesPackage.getFileItem());
		reportItemEClass.getESuperTypes().add(thePropertiesPackage.getFileItem());
		hDatabaseItemEClass.getESuperTypes().add(thePropertiesPackage.getFileItem());

		// Binds each EClass to its Java interface and name, marked as neither abstract nor an
		// interface, so the factory can instantiate it.
		initEClass(mapsItemEClass, MapsItem.class, "MapsItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(structuresItemEClass, StructuresItem.class, "StructuresItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(namespaceItemEClass, NamespaceItem.class, "NamespaceItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(sampleDataItemEClass, SampleDataItem.class, "SampleDataItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(reportItemEClass, ReportItem.class, "ReportItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(hDatabaseItemEClass, HDatabaseItem.class, "HDatabaseItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		// Gives the package a resource under its own namespace URI.
		createResource(eNS_URI);
	}

}
