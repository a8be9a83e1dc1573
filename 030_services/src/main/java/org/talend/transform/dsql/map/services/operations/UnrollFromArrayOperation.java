/*
 * Defines the undoable operation that unrolls a DSQL map array: it hands the base class a
 * localized "unroll" label and supplies the unroll step, which asks the current DSQL map's factory
 * to build the unrolled element from the given array.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;

/**
 * Operation that replaces an array with an unrolled array.
 * 
 */
public class UnrollFromArrayOperation extends AbstractSplitUnrollOperation {

	private static final String LABEL = Messages.getMessage("DsqlOperations.unroll");

	public UnrollFromArrayOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, DSQLMapArray arrayElem) {
		super(dsqlMapServices, undoContext, LABEL, arrayElem);
	}

	@Override
	protected DSQLMapElem splitOrUnroll(DSQLMapArray baseElem) {
		return getDsqlMapServices().getDsqlMap().getFactory().unroll(baseElem);
	}


}
