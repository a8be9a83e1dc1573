package org.talend.transform.io;

import javax.xml.transform.Result;

/**
 * Encapsulates the result as a single object.
 * 
 * @param <D> the type of the object to be obtained as a result of the extraction.
 * 
 */
public class ObjectResult<D> implements Result {
    /**
     * Independent of the object and null until set.
     */
    protected String _systemId;
    protected D _object;

    /**
     * The object stays null until setObject is called.
     */
    public ObjectResult() {
    }

    public ObjectResult(D object) {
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
