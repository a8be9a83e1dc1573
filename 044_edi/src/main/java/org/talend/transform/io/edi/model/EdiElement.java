package org.talend.transform.io.edi.model;

/**
 * Adds an element's sequence id and a settable ref string to the model contract.
 */
public interface EdiElement extends EdiModel {

    public String getRef();

    public int getSequenceId();

    public void setRef(String ref);
}
