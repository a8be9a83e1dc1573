package org.talend.transform.dsql.map.services.paramexprs.operations;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.services.operations.OperationEventType;

/**
 * The parameterized expression operation for the paste of several parameterized expressions.
 */
public class CompositePasteParamExprOperation extends CompositeParamExprOperation {
    
    /** action label. */
    private static final String LABEL = Messages.getMessage("DsqlOperations.pastoperation.paramExpressions");
    
    /** The impacted parameterized expressions. */
    private String[] impactedParamExprNames;
    
    /**
     * Constructs the operation
     * 
     * @param dsqlMapServices the map services.
     * @param undoContext the undo context.
     * @param paramExprNames the parameterized expression concerned by the paste.
     */
    public CompositePasteParamExprOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, String[] paramExprNames) {
        super(dsqlMapServices, undoContext, LABEL, paramExprNames);
        setupImpactedParamExprNames(paramExprNames);
    }
    
    /**
     * Setups the impacted parameterized expression names, from the holders of unknown function errors.
     * 
     * @param paramExprNames the parameterized expression names inserted by the paste operation
     */
    private final void setupImpactedParamExprNames(String[] paramExprNames) {
        // Impacted names are the holders of unknown function errors on the pasted expressions.
        // They are computed once, at construction.
        Set<String> impactedSet = new HashSet<String>();
        for (String paramExprName : paramExprNames) {
            if (getDsqlMapServices().getDsqlParameterizedExpressions().hasUnknownFunctionErrors(paramExprName)) {
              List<String> names = this.getDsqlMapServices().getDsqlParameterizedExpressions().getUnknownFunctionErrorHolderNames(paramExprName);
              // The set merges holders shared by several pasted expressions.
              impactedSet.addAll(names);
            } 
        }
        this.impactedParamExprNames = impactedSet.toArray(new String[impactedSet.size()]);
    }
    
    @Override
    public boolean needRefresh(OperationEventType eventType) {
        // A refresh is requested for every event type, including the first execute.
        return true;
    }
    
    @Override
    public boolean forceUpdate(OperationEventType eventType) {
        return true;
    }
    
    @Override
    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
        // Undoing a paste deletes the pasted expressions.
        return (eventType.isDoneOrRedone())
                ? DsqlOperationUpdatePolicy.UpdateKind.CREATE_PARAM_EXPR
                : DsqlOperationUpdatePolicy.UpdateKind.DELETE_PARAM_EXPR;
    }

    @Override
    public String[] getParamExprNames(OperationEventType eventType, DsqlOperationUpdatePolicy.UpdateKind updateKind) {
        // Impacted holders are reported as updated. The pasted names are returned only when the
        // kind matches getUpdateKind for the event.
        if (updateKind == DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR)
            return this.impactedParamExprNames;
        else
            return super.getParamExprNames(eventType, updateKind);
    }
}
