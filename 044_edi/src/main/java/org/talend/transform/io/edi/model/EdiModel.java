package org.talend.transform.io.edi.model;

/**
 * This interface is the root of everything making up the EDI meta-model.
 */
public interface EdiModel {

    public String getName();

    public String getIdentifyingPath();

    /**
     * Whether this model can appear more than once or not.
     * 
     * @return
     */
    public boolean isRepeatable();

    /**
     * Whether this model must appear exactly once or not.
     * 
     * @return
     */
    public boolean isMandatory();

    public int getMinOccurs();

    /**
     * -1 means unbounded, as isRepeatable treats it.
     */
    public int getMaxOccurs();

    /**
     * A value of -1 means no qualifier; any value above -1 turns on qualifier matching.
     */
    public int getQualifierIndex();

    public void setQualifierIndex(int qualifierIndex);

    public int getPositionWithinParent();

    public String asXml();
}
