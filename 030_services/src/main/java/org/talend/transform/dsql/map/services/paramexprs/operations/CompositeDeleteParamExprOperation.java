/*
 * Groups the deletion of several parameterized expressions into one composite operation. At
 * construction it works out which other expressions refer to the deleted ones and will therefore
 * need updating. It reports DELETE_PARAM_EXPR when done or redone and CREATE_PARAM_EXPR when
 * undone. For the UPDATE_PARAM_EXPR kind, the name list is the impacted set. Other kinds fall back
 * to the parent, which returns the deleted names only when the kind matches getUpdateKind.
 * forceUpdate returns true for every event.
 */
package org.talend.transform.dsql.map.services.paramexprs.operations;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.services.operations.OperationEventType;

/**
 * The parameterized expression operation for the deletion of several parameterized expressions.
 */
public class CompositeDeleteParamExprOperation extends CompositeParamExprOperation {
    
    /** action label. */
    private static final String LABEL = Messages.getMessage("DsqlOperations.deleteParamExprs");
    
    /** The impacted parameterized expressions. */
    private String[] impactedParamExprNames;
    
    /**
     * Constructs the operation
     * 
     * @param dsqlMapServices the map services.
     * @param undoContext the undo context.
     * @param paramExprNames the parameterized expression concerned by the deletion.
     */
    public CompositeDeleteParamExprOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, String[] paramExprNames) {
        super(dsqlMapServices, undoContext, LABEL, paramExprNames);
        // Runs in the constructor, before any child operation deletes anything, so the holder
        // references are still present in the model.
        setupImpactedParamExprNames(paramExprNames);
    }
    
    /**
     * Setups the impacted parameterized expression names.
     * 
     * @param paramExprNames the parameterized expression names deleted
     */
    private final void setupImpactedParamExprNames(String[] paramExprNames) {
        Set<String> impactedSet = new HashSet<String>();
        // Holds the lower-cased names being deleted, so holders can be excluded without regard to
        // case.
        Set<String> deletedParamExprs = new HashSet<String>();
        for (String paramExprName : paramExprNames) {
            deletedParamExprs.add(paramExprName.toLowerCase());
        }
        for (String paramExprName : paramExprNames) {
            // Holders are collected only for deleted expressions that are referenced; the same
            // true flag is passed to both lookups.
            if (this.getDsqlMapServices().getDsqlParameterizedExpressions().isReferencedByParamExprs(paramExprName, true)) {
                Set<String> paramExprHolderNames = this.getDsqlMapServices().getDsqlParameterizedExpressions().getParamExprHolderKeys(paramExprName, true);
                for (String holderName : paramExprHolderNames) {
                    // Skips holders that are themselves being deleted. For example, deleting "a"
                    // and "b", where "b" refers to "a" and "c" refers to "b", gives the impacted
                    // set {"c"}. Kept names retain their original case, and the set removes exact
                    // duplicates only.
                    if (!deletedParamExprs.contains(holderName.toLowerCase())) {
                        impactedSet.add(holderName);
                    }
                }
            }
        }
        // Produces an empty array, never null, when nothing outside the deletion refers to the
        // deleted names.
        this.impactedParamExprNames = impactedSet.toArray(new String[impactedSet.size()]);
    }

    @Override
    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
        return (eventType.isDoneOrRedone())
                ? DsqlOperationUpdatePolicy.UpdateKind.DELETE_PARAM_EXPR
                : DsqlOperationUpdatePolicy.UpdateKind.CREATE_PARAM_EXPR;
    }

    @Override
    public String[] getParamExprNames(OperationEventType eventType, DsqlOperationUpdatePolicy.UpdateKind updateKind) {
        // Returns the same impacted list for done and undone events.
        if (updateKind == DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR)
            return this.impactedParamExprNames;
        else
            return super.getParamExprNames(eventType, updateKind);
    }

    @Override
    public boolean forceUpdate(OperationEventType eventType) {
        return true;
    }
}
