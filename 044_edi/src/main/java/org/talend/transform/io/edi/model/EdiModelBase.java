/*
 * Holds the name, position, identifying path, occurrence bounds and qualifier index shared by
 * every model node, and derives repeatability and mandatoriness from the bounds. asXml writes an
 * open tag carrying minOccurs and maxOccurs, then the subclass's contentAsXml body, then a close
 * tag, so each subclass supplies only the body.
 */
package org.talend.transform.io.edi.model;

public abstract class EdiModelBase implements EdiModel {

    private final String _name;
    private final int _pos;
    private final String _identifyingPath;
    private final int _minOccurs;
    private final int _maxOccurs;
    /**
     * The constructor does not set this field, so it starts at 0 until setQualifierIndex is
     * called; loop matching treats any value above -1 as requiring a qualifier match.
     */
    private int _qualifierIndex;

    /**
     * Constructor.
     * 
     * @param name
     * @param identifyingPath
     * @param minOccurs 
     * @param maxOccurs
     */
    public EdiModelBase(String name,
                        int pos,
                        String identifyingPath,
                        int minOccurs,
                        int maxOccurs) {
        _name = name;
        _pos = pos;
        _identifyingPath = identifyingPath;
        _minOccurs = minOccurs;
        _maxOccurs = maxOccurs;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public int getMinOccurs() {
        return _minOccurs;
    }

    @Override
    public int getMaxOccurs() {
        return _maxOccurs;
    }

    @Override
    public boolean isRepeatable() {
        // A maxOccurs of -1 stands for unbounded, so 2 or -1 gives true while 1 or 0 gives false.
        if ((_maxOccurs > 1) || (_maxOccurs == -1)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isMandatory() {
        // Only bounds of exactly 1 and 1 count as mandatory. Bounds such as 0 and 1, or 1 and -1,
        // return false, which lets loop search continue past that entry.
        if ((_minOccurs == 1) && (_maxOccurs == 1)) {
            return true;
        }
        return false;
    }

    @Override
    public int getPositionWithinParent() {
        return _pos;
    }

    @Override
    public String toString() {
        return _name;
    }

    @Override
    public String getIdentifyingPath() {
        return _identifyingPath;
    }

    @Override
    public int getQualifierIndex() {
        return _qualifierIndex;
    }

    @Override
    public void setQualifierIndex (int qualifierIndex) {
        _qualifierIndex = qualifierIndex;
    }

    public String asXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<");
        sb.append(_name);
        // Attribute values are appended as bare numbers, so a node named N with bounds 0 and -1
        // opens with <N minOccurs=0 maxOccurs=-1>.
        sb.append(" minOccurs=");
        sb.append(_minOccurs);
        sb.append(" maxOccurs=");
        sb.append(_maxOccurs);
        sb.append(">");
        sb.append(contentAsXml());
        sb.append(new StringBuilder().append("</").append(_name).append(">").toString());
        return sb.toString();
    }

    public abstract String contentAsXml();
}
