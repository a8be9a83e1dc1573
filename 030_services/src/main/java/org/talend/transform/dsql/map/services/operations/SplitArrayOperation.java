/*
 * Defines the undoable operation that splits a DSQL map array: it hands the base class a localized
 * "split" label and supplies the split step, which asks the current DSQL map's factory to build
 * the split element from the given array.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;

/**
 * Operation that replaces an array with a split array.
 * 
 */
public class SplitArrayOperation extends AbstractSplitUnrollOperation {

	private static final String LABEL = Messages.getMessage("DsqlOperations.split");

	public SplitArrayOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, DSQLMapArray arrayElem) {
		super(dsqlMapServices, undoContext, LABEL, arrayElem);
	}

	@Override
	protected DSQLMapElem splitOrUnroll(DSQLMapArray arrayElem) {
		return getDsqlMapServices().getDsqlMap().getFactory().split(arrayElem);
	}


}
