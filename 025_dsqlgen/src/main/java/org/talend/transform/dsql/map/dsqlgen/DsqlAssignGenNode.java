/*
 * Writes one target-field assignment of a DSQL map into a script buffer: the field name, an equals
 * sign and the script of a single child generator set through setAssignContentGenNode. doGenerate
 * first asks generateAssignment whether an assignment should appear at all. It then prints any
 * variable definitions carried by the child's fragment, writes the left side and lets the child
 * generate the right side. The left side is dropped when the config excludes target fields and
 * canExcludeTargetField finds the child is a plain path ending in the same name.
 */
package org.talend.transform.dsql.map.dsqlgen;

import org.talend.maplang.el.parser.DslEscapeUtils;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.fragment.parser.model.FragmentExpressionNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.common.MaplangModelUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Generate a field assignment with its sub assigncontent node.<br>
 * example,<br>
 * for the following assignment,<br>
 * <code> a = { when 1 : 2} </code><br>
 * the assignment is generated with <code> a = </code>,
 * then its assigncontent node with <code> { when 1 : 2} </code>
 */
public class DsqlAssignGenNode extends DsqlBaseGenNode {

    /**
     * Target field written on the left of the equals sign, also compared by canExcludeTargetField
     * against the last path step.
     */
    protected String fieldName;

    /**
     * Child generator for the right side; it must be set before generation, since doGenerate
     * dereferences it without a null check.
     */
    private DsqlBaseGenNode assignContentGenNode;

    public DsqlAssignGenNode(IDsqlMapInfoProvider mapInfoProvider,
                             DSQLMap dsqlMap,
                             DSQLMapElem mapElem,
                             String fieldName,
                             DsqlScriptGenConfig config) {
        super(mapInfoProvider, dsqlMap, mapElem, config);
        this.fieldName = fieldName;
    }

    public void setAssignContentGenNode(DsqlBaseGenNode assignContentGenNode) {
        this.assignContentGenNode = assignContentGenNode;
    }

    public DsqlBaseGenNode getAssignContentGenNode() {
        return this.assignContentGenNode;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    @Override
    protected ScriptGenBuffer.GenContext getGenContext() {
        return ScriptGenBuffer.GenContext.ASSIGN;
    }

    @Override
    protected void doGenerate(ScriptGenBuffer buffer, ProgressMonitor monitor) {
        DsqlBaseGenNode genNode = getAssignContentGenNode();
        // False only for a leaf whose fragment is just a variables definition, in which case only
        // those variables are printed below.
        boolean genAssign = generateAssignment(genNode);

        /* if it is a leaf variable definition attached in an assignment, we need to print the variable in a sub line */
        if (genNode.hasFragmentNode() && genNode.getFragmentNode().hasVariableNodes()) {
            printVariablesDefinition(buffer, genNode, genAssign);
        }

        if (genAssign) {
            // The left side is kept unless exclusion is configured and the child qualifies, so an
            // excluded field prints just the child's expression.
            if (!getConfig().isExcludeTargetFields() || !canExcludeTargetField(genNode)) {
                buffer.append(getFieldName(fieldName), false, true);
                buffer.space();
                buffer.append("=");
                buffer.space();
            }
            genNode.generate(buffer, monitor);
        }
    }

    /**
     * Checks in order that the child is a leaf, its fragment is a full expression with a single
     * unconditioned assign content holding an expression, and that expression is an HPath. Only
     * the last dot-separated step is compared: for path customer.name and field name, lastIndexOf
     * gives 8, the step is name and the result is true.
     */
    protected boolean canExcludeTargetField(DsqlBaseGenNode genNode) {
        // for a leaf expression without condition and variable, exclude assignment for target field if:
        // - no condition and no variable definition
        // - only one expression
        // - target field name equals to the last step of Hpath expression
        if (!(genNode instanceof DsqlLeafGenNode)) {
            return false;
        }

        final FragmentNode fragmentNode = genNode.getFragmentNode();
        if (fragmentNode == null || fragmentNode.getType() != FragmentNode.Type.FULL_EXPRESSION) {
            return false;
        }

        final FragmentExpressionNode fragExprNode = fragmentNode.getFragmentExpressionNode();
        if (fragExprNode.hasConditionalAssignContentNodes() || !fragExprNode.hasAssignContentNode()) {
            return false;
        }

        final AssignContentNode assignContentNode = fragExprNode.getAssignContentNode();
        if (assignContentNode.hasMultiConditionAssignContentNode() || !assignContentNode.hasExpressionNode()) {
            return false;
        }

        final ELNode elNode = assignContentNode.getExpressionNode().getELNode();
        if (MaplangModelUtils.isHPath(elNode)) {
            String path = MaplangModelUtils.getHPath(elNode);
            String targetFieldName = path;
            int index = path.lastIndexOf(".");
            // A dot at position 0 is not treated as a separator, so .name stays whole and never
            // equals name.
            if (index > 0) {
                targetFieldName = path.substring(index+1);
            }
            if (fieldName.equals(targetFieldName)) {
                return true;
            }
        }
        return false;
    }

    protected void printVariablesDefinition(ScriptGenBuffer buffer, DsqlBaseGenNode genNode, boolean genAssign) {
        String fragment = genNode.getMapElem().getDsqlFragment();
        String varDef = null;

        // A pure variables definition uses the whole fragment text; otherwise the definitions are
        // the text before the point where the fragment's expression range begins.
        if (genNode.getFragmentNode().getType() == FragmentNode.Type.VARIABLES_DEFINITION) {
            varDef = fragment;
        } else {
            Range fragRange = genNode.getFragmentNode().getFragmentRange();
            int offset = DsqlGenUtils.getOffset(fragRange.getBeginLocation(), fragment);
            varDef = fragment.substring(0, offset);
        }

        generate(buffer, varDef, false, false);

        // A non-leaf child with a pure variables definition still generates an assignment, so a
        // comma separates the two; when the text ends with comments the comma goes on a new line
        // after them.
        if (genNode.getFragmentNode().getType() == FragmentNode.Type.VARIABLES_DEFINITION
                && !(genNode instanceof DsqlLeafGenNode)) {
            if (hasCommentsAtTheEnd(varDef, genNode.getFragmentNode().getRange())) {
                buffer.newLine();
                buffer.comma();
            } else {
                buffer.comma();
            }
            buffer.newLine();
        } else if (genAssign) {
            buffer.newLine();
        }
    }

    protected boolean generateAssignment(DsqlBaseGenNode assignContentGenNode) {
        if (assignContentGenNode instanceof DsqlLeafGenNode) {
            if (assignContentGenNode.getFragmentType() != FragmentNode.Type.VARIABLES_DEFINITION) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Generate dsql field name, escaped by backticks if the field name contains non-supported
     * non-alphanumeric characters.
     */
    protected String getFieldName(String fieldName) {
        if (requireBackticks(fieldName)) {
            StringBuilder buf = new StringBuilder();
            buf.append("`");
            buf.append(fieldName);
            buf.append("`");
            return buf.toString();
        } else {
            return fieldName;
        }
    }

    /**
     * True as soon as one character is accepted by DSQL but not by HPath; characters DSQL rejects
     * do not by themselves trigger backticks, and an empty name never does.
     */
    private boolean requireBackticks(String fieldName) {
        for (int index=0; index < fieldName.length(); index++) {
            char character = fieldName.charAt(index);
            if (DslEscapeUtils.isSupportedCharacterInDsql(character)
                    && !DslEscapeUtils.isSupportedCharacterInHPath(character)) {
                return true;
            }
        }
        return false;
    }
}
