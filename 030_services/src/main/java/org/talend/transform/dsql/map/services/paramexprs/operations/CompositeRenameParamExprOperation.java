/*
 * Composite operation that renames a parameterized expression and reports which expressions the
 * rename affects. The holders referring to the old name are gathered once in the constructor,
 * before any child operation renames anything. The expression's own name follows the event:
 * newName when done or redone, oldName when undone. Every event asks for a refresh and a focus,
 * with a null focus element, and the update kind is always UPDATE_PARAM_EXPR. For that kind, the
 * name list is the current name followed by the holders, unless a holder already carries that
 * name, ignoring case.
 */
package org.talend.transform.dsql.map.services.paramexprs.operations;

import java.util.Set;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.services.operations.OperationEventType;

public class CompositeRenameParamExprOperation extends CompositeParamExprOperation {

    /** action label. */
    private static final String LABEL = "Rename Parameterized Expression";

    /** Old parameterized expression name */
    private String oldName;
    /** New parameterized expression name */
    private String newName;

    /** The impacted parameterized expression names */
    private String[] impactedParamExprNames;

    public CompositeRenameParamExprOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, String oldName, String newName) {
        // oldName is passed to the parent, which stores it as its single name; that stored value
        // is not what callers see, because getParamExprName is overridden below.
        super(dsqlMapServices, undoContext, LABEL, oldName);
        this.oldName = oldName;
        this.newName = newName;
        this.setupImpactedParamExprNames(oldName);
    }

    private final void setupImpactedParamExprNames(String name) {
        // Unlike the delete and content operations, this looks up holders with the false flag. If
        // there are none, the field stays null.
        if (this.getDsqlMapServices().getDsqlParameterizedExpressions().isReferencedByParamExprs(name, false)) {
            Set<String> paramExprHolderNames = this.getDsqlMapServices().getDsqlParameterizedExpressions().getParamExprHolderKeys(name, false);
            this.impactedParamExprNames = paramExprHolderNames.toArray(new String[paramExprHolderNames.size()]);
        }
    }

    @Override
    public String getParamExprName(OperationEventType eventType) {
        // For example, renaming "a" to "b" reports "b" after execute or redo and "a" after undo.
        return eventType.isDoneOrRedone()
                ? this.newName
                : this.oldName;
    }

    @Override
    public boolean needRefresh(OperationEventType eventType) {
        return true;
    }

    @Override
    public boolean needFocus(OperationEventType eventType) {
        return true;
    }

    @Override
    public DSQLMapElem getFocusElement(OperationEventType eventType) {
        // A focus is asked for, but no element is supplied.
        return null;
    }

    @Override
    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
        return DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR;
    }

    @Override
    public boolean isMultiParamExprs(OperationEventType eventType) {
        // True only when some other expression refers to the old name.
        if (this.impactedParamExprNames != null && this.impactedParamExprNames.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String[] getParamExprNames(OperationEventType eventType) {
        return getParamExprNames(eventType, DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR);
    }

    @Override
    public String[] getParamExprNames(OperationEventType eventType, DsqlOperationUpdatePolicy.UpdateKind updateKind) {
        if (updateKind == DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR) {
            // The name depends on the event, so the same operation yields different lists for done
            // and undone events.
            String paramExprName = this.getParamExprName(eventType);
            boolean duplicated = false;
            if (this.impactedParamExprNames != null && this.impactedParamExprNames.length > 0) {
                for (String impactedParamExprName : this.impactedParamExprNames) {
                    // Compares without regard to case. If a holder has the same name as the
                    // reported expression, the holders alone are returned so the name is not
                    // listed twice.
                    if (impactedParamExprName.toLowerCase().equals(paramExprName.toLowerCase())) {
                        duplicated = true;
                        break;
                    }
                }
            }
            if (duplicated) {
                return this.impactedParamExprNames;
            } else {
                // no impacted names when the expression is not referenced
                int impactedCount = (this.impactedParamExprNames != null) ? this.impactedParamExprNames.length : 0;
                // The current name goes first, then the holders. For example, renaming "a" to "b"
                // with holders {"x"} gives ["b","x"] when done and ["a","x"] when undone.
                String[] result = new String[impactedCount + 1];
                result[0] = paramExprName;
                if (impactedCount > 0) {
                    System.arraycopy(
                        this.impactedParamExprNames, 0, 
                        result, 1, 
                        impactedCount);
                }
                return result;
            }
        } else {
            // Here the kind differs from getUpdateKind, so the parent returns NO_PARAM_EXPR_NAMES.
            return super.getParamExprNames(eventType, updateKind);
        }
    }

}
