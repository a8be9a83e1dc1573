/*
 * Writes a union of child generation nodes into a script buffer, either as a parenthesized query
 * union or as an array union. During generation, if more than one child carries a condition, the
 * whole union switches from query form to array form. A single conditioned block child instead has
 * its fragment passed to generate ahead of the union, and its own condition is suppressed. Because
 * doGenerate mutates the type field, isUnionQuery and isUnionArray reflect the chosen form only
 * after generation has run.
 */
package org.talend.transform.dsql.map.dsqlgen;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public abstract class AbstractDsqlUnionGenNode extends DsqlBaseGenNode {

    protected List<DsqlBaseGenNode> genNodes = new ArrayList<DsqlBaseGenNode>();
    /**
     * Starts as QUERY and is switched to ARRAY only inside doGenerate, which never sets it back to
     * QUERY.
     */
    protected UnionType type = UnionType.QUERY;
    protected boolean mapEntries;

    protected AbstractDsqlUnionGenNode(IDsqlMapInfoProvider mapInfoProvider, DSQLMap dsqlMap, DSQLMapElem mapElem,
            boolean mapEntries, DsqlScriptGenConfig config) {
        super(mapInfoProvider, dsqlMap, mapElem, config);

        this.mapEntries = mapEntries;
    }

    public boolean isUnionQuery() {
        if (type == UnionType.QUERY) {
            return true;
        }
        return false;
    }

    public boolean isUnionArray() {
        if (type == UnionType.ARRAY) {
            return true;
        }
        return false;
    }

    @Override
    protected ScriptGenBuffer.GenContext getGenContext() {
        return ScriptGenBuffer.GenContext.UNION;
    }

    @Override
    protected void doGenerate(ScriptGenBuffer buffer, ProgressMonitor monitor) {
        boolean hasConditions = false;
        for (DsqlBaseGenNode genNode : genNodes) {
            if (hasCondition(genNode)) {
                hasConditions = true;
                break;
            }
        }
        // at least 1 node has conditions, so we need to transform all nodes to array
        if (genNodes.size() > 1 && hasConditions) {
            type = UnionType.ARRAY;
        }

        boolean commentsAtTheEnd = false;
        // here 'hasCondition' means the nodes.size() == 1, but has conditions
        if (genNodes.size() == 1 && hasConditions) {
            // generate the single node's condition here, and exclude it from the node itself
            DsqlBaseGenNode genNode = genNodes.get(0);
            // Only block nodes get this handling; any other single conditioned node keeps its
            // condition, and commentsAtTheEnd stays false.
            if (genNode instanceof DsqlBlockGenNode) {
                genNode.setExcludeCondition(true);
                String fragment = genNode.getMapElem().getDsqlFragment();
                generate(buffer, fragment, false, true);
                commentsAtTheEnd = hasCommentsAtTheEnd(genNode);
            }
        }

        switch (type) {
        case QUERY:
            // When the single node's fragment ended with comments, a newline rather than a space
            // separates the opening parenthesis from that output.
            if (commentsAtTheEnd) {
                buffer.newLine();
            } else {
                buffer.space();
            }
            buffer.append("(");
            buffer.newLine();
            buffer.enterSubpart(true);
            printUnionAllQuery(buffer, genNodes, mapEntries, monitor);
            buffer.exitSubpart(true);
            buffer.newLine();
            buffer.append(")");
            break;
        // Array form adds no enclosing parentheses, only a leading newline and a subpart around
        // the printed children.
        case ARRAY:
            buffer.newLine();
            buffer.enterSubpart(true);
            printUnionAllArray(buffer, genNodes, mapEntries, monitor);
            buffer.exitSubpart(true);
        }
    }
}
