package org.talend.transform.io.edi.model;

public abstract class EdiElementBase extends EdiModelBase implements EdiElement {

    /**
     * Fixed at construction.
     */
    private final int _sequenceId;

    /**
     * Null until setRef is called; nothing in this class sets it.
     */
    private String _ref;

    /**
     * Constructor.
     * 
     * @param name
     * @param identifyingPath
     * @param minOccurs
     * @param maxOccurs
     */
    public EdiElementBase(String name,
                          int pos,
                          String identifyingPath,
                          int sequenceId,
                          int minOccurs,
                          int maxOccurs) {
        super(name, pos, identifyingPath, minOccurs, maxOccurs);
        _sequenceId = sequenceId;
    }

    public int getSequenceId() {
        return _sequenceId;
    }

    /**
     * Returns the "ref" attribute of the "element" element
     * 
     * @return
     */
    @Override
    public String getRef() {
        return _ref;
    }

    /**
     * Set the "ref" attribute of the "element" element.
     * 
     * @param ref
     */
    @Override
    public void setRef(String ref) {
        _ref = ref;
    }
}
