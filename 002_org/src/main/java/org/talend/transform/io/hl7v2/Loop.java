package org.talend.transform.io.hl7v2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A loop (segment group) of the structure of a message, with its loops and segments in order and
 * the names of the segments that start it (its triggers).
 */
public class Loop {

    private final Loop _parent;
    private final Hl7v2ElemNode _elemNode;
    private final int _index;
    private final long _order;
    private final List<Object> _children = new ArrayList<>();
    private final Set<String> _triggers = new LinkedHashSet<>();
    private long _maxChildOrder;

    /** The loop of the whole message. */
    public Loop(Hl7v2ElemNode elemNode) {
        this(null, elemNode, 0, 0);
    }

    public Loop(Loop parent, Hl7v2ElemNode elemNode, int index, long order) {
        _parent = parent;
        _elemNode = elemNode;
        _index = index;
        _order = order;
    }

    public Loop getParent() {
        return _parent;
    }

    public Hl7v2ElemNode getElemNode() {
        return _elemNode;
    }

    public String getName() {
        return _elemNode.getName();
    }

    /** The index of the loop among the children of its parent. */
    public int getIndex() {
        return _index;
    }

    /** The place of the loop in the document order of the structure. */
    public long getOrder() {
        return _order;
    }

    /** The loops and segments of the loop, in order. */
    public List<Object> getChildren() {
        return _children;
    }

    public void addTrigger(String segmentName) {
        _triggers.add(segmentName);
    }

    public Set<String> getTriggers() {
        return _triggers;
    }

    public long getMaxChildOrder() {
        return _maxChildOrder;
    }

    public void setMaxChildOrder(long maxChildOrder) {
        _maxChildOrder = maxChildOrder;
    }

    /**
     * Whether this loop is the given loop or encloses it.
     */
    public boolean isAncestorOf(Loop loop) {
        for (Loop l = loop; l != null; l = l.getParent()) {
            if (l == this) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return getName() + "#" + _order;
    }
}
