// Stand-in for the base of the host studio's generated EMF objects of org.talend.core.model.properties.impl:
// every feature is kept in the object's settings and read and written by name.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public abstract class PropertiesObjectImpl extends MinimalEObjectImpl.Container {

    @Override
    protected int eStaticFeatureCount() {
        return 0;
    }

    protected Object get(String feature) {
        return eGet(eClass().getEStructuralFeature(feature));
    }

    protected void set(String feature, Object value) {
        eSet(eClass().getEStructuralFeature(feature), value);
    }

    protected boolean flag(String feature) {
        return Boolean.TRUE.equals(get(feature));
    }
}
