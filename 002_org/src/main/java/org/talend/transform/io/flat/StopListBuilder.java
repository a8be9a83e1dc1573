package org.talend.transform.io.flat;

/**
 * Reports the stop lists of the elements of a flat record.
 */
public class StopListBuilder {

    private StopListBuilder() {
    }

    /**
     * Sets the stop lists of the elements of the tree: the terminators of an element and of the
     * elements that enclose it; the initiators of the elements that may follow it (its own when it
     * repeats, those of its following siblings, then those that may follow its parent).
     */
    public static void build(FlatElemNode root) {
        build(root, new StopList(), new StopList());
    }

    private static void build(FlatElemNode node, StopList enclosingTerminators, StopList followingInitiators) {
        node._stopListTerminator = new StopList().add(node._terminator);
        enclosingTerminators.getStops().forEach(node._stopListTerminator::add);
        node._stopListInitiator = new StopList();
        if (node._occurMaxTimes != 1) {
            node._stopListInitiator.add(getInitiator(node));
        }
        FlatElemNode parent = node.getParent();
        for (int i = parent == null ? 0 : parent.getIndex(node) + 1; parent != null && i < parent.getChildCount(); i++) {
            node._stopListInitiator.add(getInitiator(parent.getChildAt(i)));
        }
        followingInitiators.getStops().forEach(node._stopListInitiator::add);
        for (int i = 0; i < node.getChildCount(); i++) {
            build(node.getChildAt(i), node._stopListTerminator, node._stopListInitiator);
        }
    }

    /**
     * The initiator that starts an element: its own, else that of its first child.
     */
    private static String getInitiator(FlatElemNode node) {
        if (node._initiator != null || node.getChildCount() == 0) {
            return node._initiator;
        }
        return getInitiator(node.getChildAt(0));
    }

    /**
     * Appends one line per element of the tree, depth first: its identifying path, then its
     * initiator and terminator stop lists when it has them.
     */
    public static void traceStopListsString(StringBuffer sb, FlatElemNode node) {
        sb.append(node._identifyingPath);
        if (node._stopListInitiator != null) {
            sb.append(" initiators=").append(node._stopListInitiator);
        }
        if (node._stopListTerminator != null) {
            sb.append(" terminators=").append(node._stopListTerminator);
        }
        sb.append('\n');
        for (int i = 0; i < node.getChildCount(); i++) {
            traceStopListsString(sb, node.getChildAt(i));
        }
    }
}
