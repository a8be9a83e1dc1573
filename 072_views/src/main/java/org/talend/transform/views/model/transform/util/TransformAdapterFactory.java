package org.talend.transform.views.model.transform.util;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;
import org.talend.core.model.properties.FileItem;
import org.talend.core.model.properties.Item;
import org.talend.transform.views.model.transform.HDatabaseItem;
import org.talend.transform.views.model.transform.MapsItem;
import org.talend.transform.views.model.transform.NamespaceItem;
import org.talend.transform.views.model.transform.ReportItem;
import org.talend.transform.views.model.transform.SampleDataItem;
import org.talend.transform.views.model.transform.StructuresItem;
import org.talend.transform.views.model.transform.TransformPackage;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model. It provides an adapter <code>createXXX</code> method
 * for each class of the model. <!-- end-user-doc -->
 * @see org.talend.transform.views.model.transform.TransformPackage
 * @generated
 */
public class TransformAdapterFactory extends AdapterFactoryImpl {

    /**
     * The cached model package, set by the first instance created.
     * @generated
     */
    protected static TransformPackage modelPackage;

    /**
     * Creates an instance of the adapter factory.
     * @generated
     */
    public TransformAdapterFactory() {
        if (modelPackage == null) {
            modelPackage = TransformPackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object.
     * @return whether this factory is applicable for the type of the object.
     * @generated
     */
    @Override
    public boolean isFactoryForType(Object object) {
        if (object == modelPackage) {
            return true;
        }
        if (object instanceof EObject) {
            return ((EObject) object).eClass().getEPackage() == modelPackage;
        } else {
            return false;
        }
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods.
     * @generated
     */
    protected TransformSwitch<Adapter> modelSwitch = new TransformSwitch<Adapter>() {

        @Override
        public Adapter caseMapsItem(MapsItem object) {
            return createMapsItemAdapter();
        }

        @Override
        public Adapter caseStructuresItem(StructuresItem object) {
            return createStructuresItemAdapter();
        }

        @Override
        public Adapter caseNamespaceItem(NamespaceItem object) {
            return createNamespaceItemAdapter();
        }

        @Override
        public Adapter caseSampleDataItem(SampleDataItem object) {
            return createSampleDataItemAdapter();
        }

        @Override
        public Adapter caseReportItem(ReportItem object) {
            return createReportItemAdapter();
        }

        @Override
        public Adapter caseHDatabaseItem(HDatabaseItem object) {
            return createHDatabaseItemAdapter();
        }

        @Override
        public Adapter caseItem(Item object) {
            return createItemAdapter();
        }

        @Override
        public Adapter caseFileItem(FileItem object) {
            return createFileItemAdapter();
        }

        @Override
        public Adapter defaultCase(EObject object) {
            return createEObjectAdapter();
        }
    };

    /**
     * Creates an adapter for the <code>target</code>.
     * @param target the object to adapt.
     * @return the adapter for the <code>target</code>.
     * @generated
     */
    @Override
    public Adapter createAdapter(Notifier target) {
        return modelSwitch.doSwitch((EObject) target);
    }

    /**
     * Creates a new adapter for an object of class '{@link org.talend.transform.views.model.transform.MapsItem <em>Maps
     * Item</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see org.talend.transform.views.model.transform.MapsItem
     * @generated
     */
    public Adapter createMapsItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link org.talend.transform.views.model.transform.StructuresItem
     * <em>Structures Item</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily
     * ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see org.talend.transform.views.model.transform.StructuresItem
     * @generated
     */
    public Adapter createStructuresItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link org.talend.transform.views.model.transform.NamespaceItem
     * <em>Namespace Item</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily
     * ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see org.talend.transform.views.model.transform.NamespaceItem
     * @generated
     */
    public Adapter createNamespaceItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link org.talend.transform.views.model.transform.SampleDataItem
     * <em>Sample Data Item</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can
     * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     * @return the new adapter.
     * @see org.talend.transform.views.model.transform.SampleDataItem
     * @generated
     */
    public Adapter createSampleDataItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link org.talend.transform.views.model.transform.ReportItem
     * <em>Report Item</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily
     * ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see org.talend.transform.views.model.transform.ReportItem
     * @generated
     */
    public Adapter createReportItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link org.talend.transform.views.model.transform.HDatabaseItem
     * <em>HDatabase Item</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily
     * ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see org.talend.transform.views.model.transform.HDatabaseItem
     * @generated
     */
    public Adapter createHDatabaseItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link org.talend.core.model.properties.Item <em>Item</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to
     * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see org.talend.core.model.properties.Item
     * @generated
     */
    public Adapter createItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link org.talend.core.model.properties.FileItem <em>File Item</em>}'.
     * <!-- begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful
     * to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see org.talend.core.model.properties.FileItem
     * @generated
     */
    public Adapter createFileItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for the default case. <!-- begin-user-doc --> This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @generated
     */
    public Adapter createEObjectAdapter() {
        return null;
    }

}
