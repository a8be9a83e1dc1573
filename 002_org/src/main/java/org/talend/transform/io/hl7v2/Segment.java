package org.talend.transform.io.hl7v2;

/**
 * A segment of the structure of a message, in its loop.
 */
public class Segment {

    private final Loop _parent;
    private final Hl7v2ElemNode _elemNode;
    private final int _index;
    private final long _order;

    public Segment(Loop parent, Hl7v2ElemNode elemNode, int index, long order) {
        _parent = parent;
        _elemNode = elemNode;
        _index = index;
        _order = order;
    }

    public String getName() {
        return _elemNode.getName();
    }

    public Loop getParent() {
        return _parent;
    }

    public Hl7v2ElemNode getElemNode() {
        return _elemNode;
    }

    /** The index of the segment among the children of its loop. */
    public int getIndex() {
        return _index;
    }

    /** The place of the segment in the document order of the structure. */
    public long getOrder() {
        return _order;
    }

    /** Whether the segment may occur again right after itself. */
    public boolean canIter() {
        return _elemNode.getOccurMaxTimes() < 0 || _elemNode.getOccurMaxTimes() > 1;
    }

    /** Whether the segment starts its loop. */
    public boolean isTrigger() {
        return _parent.getTriggers().contains(getName());
    }

    @Override
    public String toString() {
        return getName() + "#" + _order;
    }
}
