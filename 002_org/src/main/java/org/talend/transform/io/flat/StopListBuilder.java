package org.talend.transform.io.flat;

/**
 * Reports the stop lists of the elements of a flat record.
 */
public class StopListBuilder {

    private StopListBuilder() {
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
