/*
 * Writes a target-field assignment whose value is the union of several child generators added with
 * addAssignContentGenNode. doGenerate scans the children and switches the stored union type from
 * query to array as soon as one has a condition. The query form prints the first child's variable
 * definitions, then field = ( with the children joined by printUnionAllQuery inside a subpart. The
 * array form joins them with printUnionAllArray and adds parentheses and the single-unrolled
 * context only when there is exactly one child.
 */
package org.talend.transform.dsql.map.dsqlgen;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Generate queries using query union syntax or, when a condition is detected in one of
 * the assign content nodes, array union syntax.<br>
 *
 */
public class DsqlAssignUnionGenNode extends DsqlAssignGenNode {

    private List<DsqlBaseGenNode> assignContentGenNodes;

    /**
     * Starts as QUERY and is only changed, to ARRAY, inside doGenerate and never set back, so the
     * two predicates below report QUERY until a generation has found a condition.
     */
    private UnionType type;

    public DsqlAssignUnionGenNode(IDsqlMapInfoProvider mapInfoProvider,
                                  DSQLMap dsqlMap,
                                  DSQLMapElem mapElem,
                                  String fieldName,
                                  DsqlScriptGenConfig config) {
        super(mapInfoProvider, dsqlMap, mapElem, fieldName, config);

        this.assignContentGenNodes = new ArrayList<DsqlBaseGenNode>();
        type = UnionType.QUERY;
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

    public void addAssignContentGenNode(DsqlBaseGenNode genNode) {
        assignContentGenNodes.add(genNode);
    }
    
    @Override
    protected ScriptGenBuffer.GenContext getGenContext() {
        return ScriptGenBuffer.GenContext.UNION;
    }

    @Override
    protected void doGenerate(ScriptGenBuffer buffer, ProgressMonitor monitor) {
        // With one child the array form is wrapped in parentheses like the query form.
        boolean isSingleUnrolled = false;
               
        if (assignContentGenNodes.size() == 1) {
            isSingleUnrolled = true;
        }

        for (DsqlBaseGenNode assignContentGenNode : assignContentGenNodes) {
            if (hasCondition(assignContentGenNode)) {
                type = UnionType.ARRAY;
                break;
            }
        }

        if (isUnionQuery() && hasVariablesDefinition(assignContentGenNodes)) {
            // Cannot be null here because hasVariablesDefinition used the same test; only the
            // first matching child's definitions are printed.
            DsqlBaseGenNode genNodeWithVarDef = getAssignGenNodeWithVarDefinition(assignContentGenNodes);
            printVariablesDefinition(buffer, genNodeWithVarDef, true);
        }

        buffer.append(getFieldName(fieldName));
        buffer.space();
        buffer.append("=");

        switch(type) {
        case QUERY:
            buffer.space();
            buffer.append("(");
            buffer.newLine();
            buffer.enterSubpart(true);

            printUnionAllQuery(buffer, assignContentGenNodes, false, monitor);

            buffer.exitSubpart(true);
            buffer.newLine();
            buffer.append(")");
            break;
        case ARRAY:
            if (isSingleUnrolled) {
                buffer.enterGenContext(ScriptGenBuffer.GenContext.SINGLE_UNROLLED);
                buffer.space();
                buffer.append("(");
            }
            // Without the single-child wrapper the array union begins directly on the next line
            // after the equals sign.
            buffer.newLine();
            buffer.enterSubpart(true);
            printUnionAllArray(buffer, assignContentGenNodes, false, monitor);
            buffer.exitSubpart(true);
            if (isSingleUnrolled) {
                buffer.newLine();
                buffer.append(")");
                buffer.exitGenContext(ScriptGenBuffer.GenContext.SINGLE_UNROLLED);
            }
            break;
        default:
        }
    }

    protected boolean hasVariablesDefinition(List<DsqlBaseGenNode> genNodes) {
        for (DsqlBaseGenNode genNode : genNodes) {
            if (genNode.hasFragmentNode() && genNode.getFragmentNode().hasVariableNodes()) {
                return true;
            }
        }
        return false;
    }

    protected DsqlBaseGenNode getAssignGenNodeWithVarDefinition(List<DsqlBaseGenNode> genNodes) {
        for (DsqlBaseGenNode genNode : genNodes) {
            if (genNode.hasFragmentNode() && genNode.getFragmentNode().hasVariableNodes()) {
                return genNode;
            }
        }
        return null;
    }

    @Override
    public DsqlBaseGenNode getAssignContentGenNode() {
        if (assignContentGenNodes.size() == 1) {
            return assignContentGenNodes.get(0);
        }
        throw new DsqlScriptGenException(Messages.getMessage("DsqlMapModel.dsqlgen.missingAssignContent",
                getMapElem().getName()));
    }

}
