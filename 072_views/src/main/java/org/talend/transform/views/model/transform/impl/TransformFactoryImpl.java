/*
 * Builds the six transform item objects. Callers can ask by typed method or reflectively by
 * EClass, in which case create maps the EClass's classifier ID to the matching typed method. The
 * static init supplies the shared instance: it reuses a factory already registered for the
 * namespace URI, or falls back to a new one.
 */
package org.talend.transform.views.model.transform.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.talend.transform.views.model.transform.HDatabaseItem;
import org.talend.transform.views.model.transform.MapsItem;
import org.talend.transform.views.model.transform.NamespaceItem;
import org.talend.transform.views.model.transform.ReportItem;
import org.talend.transform.views.model.transform.SampleDataItem;
import org.talend.transform.views.model.transform.StructuresItem;
import org.talend.transform.views.model.transform.TransformFactory;
import org.talend.transform.views.model.transform.TransformPackage;

public class TransformFactoryImpl extends EFactoryImpl implements TransformFactory {

	/**
	 * The registry lookup comes first so that the factory already bound to the package is shared.
	 * A null result, or any exception from the lookup or the cast, leads to a fresh instance; the
	 * exception is logged through EcorePlugin rather than rethrown.
	 */
	public static TransformFactory init() {
		try {
			TransformFactory theTransformFactory = (TransformFactory) EPackage.Registry.INSTANCE
					.getEFactory(TransformPackage.eNS_URI);
			if (theTransformFactory != null) {
				return theTransformFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new TransformFactoryImpl();
	}

	@Override
	public EObject create(EClass eClass) {
		// The switch relies on the ID constants in TransformPackage. For example, an EClass with
		// classifier ID 4 is REPORT_ITEM and yields a new ReportItemImpl.
		switch (eClass.getClassifierID()) {
		case TransformPackage.MAPS_ITEM:
			return createMapsItem();
		case TransformPackage.STRUCTURES_ITEM:
			return createStructuresItem();
		case TransformPackage.NAMESPACE_ITEM:
			return createNamespaceItem();
		case TransformPackage.SAMPLE_DATA_ITEM:
			return createSampleDataItem();
		case TransformPackage.REPORT_ITEM:
			return createReportItem();
		case TransformPackage.HDATABASE_ITEM:
			return createHDatabaseItem();
		// An EClass with any other ID, such as one from another package, is rejected with its name
		// in the message instead of returning null.
		default:
			throw new IllegalArgumentException(
					new StringBuilder().append("The class '").append(eClass.getName()) //$NON-NLS-1$
							.append("' is not a valid classifier").toString()); //$NON-NLS-1$
		}
	}

	@Override
	public MapsItem createMapsItem() {
		return new MapsItemImpl();
	}

	@Override
	public StructuresItem createStructuresItem() {
		return new StructuresItemImpl();
	}

	@Override
	public NamespaceItem createNamespaceItem() {
		return new NamespaceItemImpl();
	}

	@Override
	public SampleDataItem createSampleDataItem() {
		return new SampleDataItemImpl();
	}

	@Override
	public ReportItem createReportItem() {
		return new ReportItemImpl();
	}

	@Override
	public HDatabaseItem createHDatabaseItem() {
		return new HDatabaseItemImpl();
	}

	@Override
	public TransformPackage getTransformPackage() {
		// The cast holds when the factory's EPackage is the TransformPackageImpl that passed it to
		// the EPackageImpl constructor.
		return (TransformPackage) getEPackage();
	}

	/**
	 * Static route to the same package singleton that the eINSTANCE field exposes.
	 */
	@Deprecated
	public static TransformPackage getPackage() {
		return TransformPackage.eINSTANCE;
	}

}
