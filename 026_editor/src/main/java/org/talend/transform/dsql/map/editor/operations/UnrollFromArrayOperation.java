/*
 * Unrolls from an array element of the DSQL map. It differs from the split operation only in its
 * label and in asking the map's factory to unroll rather than split the array. The rest of its
 * behavior, including undo and redo, is inherited from AbstractSplitUnrollOperation.
 */
package org.talend.transform.dsql.map.editor.operations;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class UnrollFromArrayOperation extends AbstractSplitUnrollOperation {

	private static final String LABEL = Messages.getMessage("DsqlOperations.unroll");

	public UnrollFromArrayOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, DSQLMapArray arrayElem) {
		super(dsqlMapApi, undoContext, LABEL, arrayElem);
	}

	@Override
	protected DSQLMapElem splitOrUnroll(DSQLMapArray baseElem) {
		return getDsqlMapApi().getDsqlMap().getFactory().unroll(baseElem);
	}

}
