package org.talend.transform.io;

import javax.xml.transform.Source;

/**
 * Specifies a generic object source for transformations.
 * 
 * @param <D> the type of the object used as the source.
 * 
 */
public class ObjectSource<D> implements Source {
    /**
     * Independent of the object and null until set.
     */
    protected String _systemId;
    protected D _object;

    /**
     * The object may be null and can be replaced later through setObject.
     */
    public ObjectSource(D object) {
        _object = object;
    }

    /**
     * Gets the object.
     * 
     * @return the object.
     */
    public D getObject() {
        return _object;
    }

    /**
     * Sets the object.
     * 
     * @param object the object.
     */
    public void setObject(D object) {
        _object = object;
    }

    /**
     * {@inheritDoc}
     */
    public String getSystemId() {
        return _systemId;
    }

    /**
     * {@inheritDoc}
     */
    public void setSystemId(String systemId) {
        _systemId = systemId;
    }
}
