/*
 * Makes the same fragment change as its parent and also asks for focus on every event type. The
 * focus targets the operation's own map element and the document selection passed in at
 * construction, which is returned as given. The old fragment is read from the element when the
 * operation is built.
 */
package org.talend.transform.dsql.map.editor.operations;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class SetFragmentWithFocusOperation extends SetFragmentOperation {

	private DocSelection docSelection;
	
	public SetFragmentWithFocusOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, DSQLMapElem mapElem,
	        String newFragment, DocSelection docSelection) {        
        super(dsqlMapApi, undoContext, mapElem, newFragment);
        this.docSelection = docSelection;
    }
	
	@Override
	public boolean needFocus(OperationEventType eventType) {
		return true;
	}

    @Override
    public DSQLMapElem getFocusElement(OperationEventType eventType) {
    	return getInternalMapElem();
    }

    @Override
    public DocSelection getFocusSelection(OperationEventType eventType) {
    	return docSelection;
    }	
}
