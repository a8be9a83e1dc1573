/*
 * Applies one text edit, given as a start offset, a replaced length and new text, to a map
 * element's DSQL fragment, with undo and redo. execute replaces that range in the current
 * fragment, or sets the new text outright when there is no fragment. undo writes replacedText back
 * over the newText.length() characters that execute put at start. redo simply runs execute again,
 * so it relies on the fragment being as undo left it.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.doc.viewer.DocTextUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;

/**
 * {@link org.eclipse.core.commands.operations.IUndoableOperation} implementation for the DSQLMapElems.
 * 
 */
public class ModifyTextFragmentOperation extends AbstractModifyTextOperation {

    private static final String LABEL = Messages.getMessage("DsqlOperations.modifyFragment");

    /**
     * Create the operation on text.
     */
    public ModifyTextFragmentOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, DSQLMapElem mapElem, int start,
            int replaceLength, String newText) {
        super(dsqlMapServices, undoContext, LABEL, mapElem, start, replaceLength, newText);
        setup(start, replaceLength, newText);
    }

    /**
     * Supplies the element's current fragment as the content that exists before the edit.
     */
    @Override
    protected String getInitialContent() {
        return getDsqlFragment();
    }

    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // get current content
        String dsqlFragment = getDsqlFragment();
        // if null, just set new content
        if (dsqlFragment == null) {
            dsqlFragment = newText;
        } else {
            // replace text
            dsqlFragment = DocTextUtils.replace(dsqlFragment, start, replaceLength, newText);
        }
        // update content
        setDsqlFragment(dsqlFragment);
        return Status.OK_STATUS;
    }

    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        return execute(monitor, info);
    }

    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // get current content
        String dsqlFragment = getDsqlFragment();
        // A null replacedText takes the fragment back to null, matching execute's branch that sets
        // newText when there is no fragment.
        if (replacedText == null) {
            dsqlFragment = null;
        } else {
            // replace text, after length of the new content
            dsqlFragment = DocTextUtils.replace(dsqlFragment, start, newText.length(), replacedText);
        }
        // update content
        setDsqlFragment(dsqlFragment);
        return Status.OK_STATUS;
    }

    /**
     * The map element picked for the event type is reported as the object whose text changed.
     */
    public Object getTextHolder(OperationEventType eventType) {
        return getDSQLMapElem(eventType);
    }
}
