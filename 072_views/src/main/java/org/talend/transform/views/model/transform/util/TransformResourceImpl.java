package org.talend.transform.views.model.transform.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * <!-- begin-user-doc --> The <b>Resource </b> associated with the package. <!-- end-user-doc -->
 * @see org.talend.transform.views.model.transform.util.TransformResourceFactoryImpl
 * @generated
 */
public class TransformResourceImpl extends XMLResourceImpl {

    /**
     * Creates an instance of the resource. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param uri the URI of the new resource.
     * @generated
     */
    public TransformResourceImpl(URI uri) {
        super(uri);
    }

} // TransformResourceImpl
