package org.talend.transform.views.model.transform.util;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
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
 * <!-- begin-user-doc --> The <b>Switch</b> for the model's inheritance hierarchy. It supports the call {@link #doSwitch
 * doSwitch(object)} to invoke the <code>caseXXX</code> method for each class of the model, starting with the actual class
 * of the object and proceeding up the inheritance hierarchy until a non-null result is returned, which is the result of
 * the switch. <!-- end-user-doc -->
 * @see org.talend.transform.views.model.transform.TransformPackage
 * @generated
 */
public class TransformSwitch<T> {

    /**
     * The cached model package
     * @generated
     */
    protected static TransformPackage modelPackage;

    /**
     * Creates an instance of the switch. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public TransformSwitch() {
        if (modelPackage == null) {
            modelPackage = TransformPackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    public T doSwitch(EObject theEObject) {
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    protected T doSwitch(EClass theEClass, EObject theEObject) {
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        } else {
            List<EClass> eSuperTypes = theEClass.getESuperTypes();
            return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch(eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    protected T doSwitch(int classifierID, EObject theEObject) {
        switch (classifierID) {
        case 0: {
            MapsItem mapsItem = (MapsItem) theEObject;
            T result = caseMapsItem(mapsItem);
            if (result == null) {
                result = caseFileItem(mapsItem);
            }
            if (result == null) {
                result = caseItem(mapsItem);
            }
            if (result == null) {
                result = defaultCase(theEObject);
            }
            return result;
        }
        case 1: {
            StructuresItem structuresItem = (StructuresItem) theEObject;
            T result = caseStructuresItem(structuresItem);
            if (result == null) {
                result = caseFileItem(structuresItem);
            }
            if (result == null) {
                result = caseItem(structuresItem);
            }
            if (result == null) {
                result = defaultCase(theEObject);
            }
            return result;
        }
        case 2: {
            NamespaceItem namespaceItem = (NamespaceItem) theEObject;
            T result = caseNamespaceItem(namespaceItem);
            if (result == null) {
                result = caseFileItem(namespaceItem);
            }
            if (result == null) {
                result = caseItem(namespaceItem);
            }
            if (result == null) {
                result = defaultCase(theEObject);
            }
            return result;
        }
        case 3: {
            SampleDataItem sampleDataItem = (SampleDataItem) theEObject;
            T result = caseSampleDataItem(sampleDataItem);
            if (result == null) {
                result = caseFileItem(sampleDataItem);
            }
            if (result == null) {
                result = caseItem(sampleDataItem);
            }
            if (result == null) {
                result = defaultCase(theEObject);
            }
            return result;
        }
        case 4: {
            ReportItem reportItem = (ReportItem) theEObject;
            T result = caseReportItem(reportItem);
            if (result == null) {
                result = caseFileItem(reportItem);
            }
            if (result == null) {
                result = caseItem(reportItem);
            }
            if (result == null) {
                result = defaultCase(theEObject);
            }
            return result;
        }
        case 5: {
            HDatabaseItem hDatabaseItem = (HDatabaseItem) theEObject;
            T result = caseHDatabaseItem(hDatabaseItem);
            if (result == null) {
                result = caseFileItem(hDatabaseItem);
            }
            if (result == null) {
                result = caseItem(hDatabaseItem);
            }
            if (result == null) {
                result = defaultCase(theEObject);
            }
            return result;
        }
        default:
            return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Maps Item</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Maps Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public T caseMapsItem(MapsItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Structures Item</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Structures Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public T caseStructuresItem(StructuresItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Namespace Item</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Namespace Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public T caseNamespaceItem(NamespaceItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Sample Data Item</em>'. <!-- begin-user-doc
     * --> This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Sample Data Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public T caseSampleDataItem(SampleDataItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Report Item</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Report Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public T caseReportItem(ReportItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>HDatabase Item</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>HDatabase Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public T caseHDatabaseItem(HDatabaseItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public T caseItem(Item object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>File Item</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>File Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public T caseFileItem(FileItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>EObject</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch, but this is the last case
     * anyway. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public T defaultCase(EObject object) {
        return null;
    }

} //TransformSwitch
