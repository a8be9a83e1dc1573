package org.talend.transform.io.hl7v2;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of the structure of HL7 v2 messages: a loop (segment group, named "Loop-..."), a
 * segment, or a field, with how often it occurs.
 */
public class Hl7v2ElemNode {

    private final String _name;
    private final int _occurMinTimes;
    private final int _occurMaxTimes;
    private final List<Hl7v2ElemNode> _children = new ArrayList<>();

    /**
     * @param occurMaxTimes -1 for no upper bound
     */
    public Hl7v2ElemNode(String name, int occurMinTimes, int occurMaxTimes) {
        _name = name;
        _occurMinTimes = occurMinTimes;
        _occurMaxTimes = occurMaxTimes;
    }

    public Hl7v2ElemNode addChild(Hl7v2ElemNode child) {
        _children.add(child);
        return this;
    }

    public String getName() {
        return _name;
    }

    public List<Hl7v2ElemNode> getChildren() {
        return _children;
    }

    public Hl7v2ElemNode getChildAt(int i) {
        return _children.get(i);
    }

    public int getOccurMinTimes() {
        return _occurMinTimes;
    }

    public int getOccurMaxTimes() {
        return _occurMaxTimes;
    }

    @Override
    public String toString() {
        return _name;
    }
}
