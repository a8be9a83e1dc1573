package org.talend.transform.dsql.map.services.paramexprs.operations;

import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.operations.OperationEventType;

/**
 * A helper class for parameterized expressions dsql operations.
 */
public abstract class AbstractParamExprOpWithHolders extends AbstractParamExprOperation {
	/** Holder part. */
	private ParamExprHolders paramExprHolders;
	
    /**
     * Construct the operation.
     * 
     * @param dsqlMapServices the map services
     * @param undoContext the undo context
     * @param label the label of the operation
     */
	protected AbstractParamExprOpWithHolders(DsqlMapServices dsqlMapServices, IUndoContext undoContext, String label) {
		// No single map element is passed up; the element is worked out from the holders instead.
		super(dsqlMapServices, undoContext, label, null);
	}
    
	protected abstract ParamExprHolders.HoldersProvider getHoldersProvider();
	
    /**
     * Must run before any of the map element queries below, because they all dereference
     * paramExprHolders and would throw a NullPointerException while it is unset.
     */
    protected void setupHolders(String paramExprName, DsqlMapServices dsqlMapServices) {
		paramExprHolders = new ParamExprHolders(getHoldersProvider());
		paramExprHolders.setup(paramExprName, dsqlMapServices);		
	}
    
    @Override
    public boolean hasDSQLMapElem(OperationEventType eventType) {
        // True only when the holders share a common DSQLMapElem ancestor.
        return paramExprHolders.hasCommonAncestor();
    }

    @Override
    public DSQLMapElem getDSQLMapElem(OperationEventType eventType) {
        /* If the paramExpr has holders, get closest common DSQLMapElem ancestor. */
    	return paramExprHolders.getCommonAncestor();
    }
    
    @Override
    public boolean isMultiDsqlMapElem(OperationEventType eventType) {
        // Several holders mean the operation touches several map elements.
        return paramExprHolders.hasMultiHolders();
    }
    
    @Override
    public List<DSQLMapElem> getMapElements(final OperationEventType eventType) {
        return paramExprHolders.getHolders();
    }    
}
