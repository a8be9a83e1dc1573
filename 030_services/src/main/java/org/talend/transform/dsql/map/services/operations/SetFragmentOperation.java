/*
 * Replaces the DSQL fragment text of one map element and keeps the previous text for undo. The
 * constructors chain together. Those without an old fragment read the element's current MODEL
 * fragment from the services' fragment store at construction time, and omitted caret offsets
 * default to -1. execute and redo write the new fragment, and undo writes the old one. Caret
 * offsets are only exposed to callers through the has/get accessors. A document selection, when
 * given, forces focus and is returned as the focus selection.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;

public class SetFragmentOperation extends AbstractDsqlOperation {

    private static final String LABEL = Messages.getMessage("DsqlOperations.setFragment"); //$NON-NLS-1$

    private String oldFragment;
    private String newFragment;
    /**
     * These are caret positions before and after the change; -1 means none was given.
     */
    private int oldCaretOffset;
    private int newCaretOffset;
    /**
     * Set only by the constructor that takes a DocSelection; null otherwise.
     */
    private DocSelection docSelection;

    public SetFragmentOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, DSQLMapElem mapElem, String newFragment) {
        // With no caret positions, both offsets become -1 and both has-methods return false.
        this(dsqlMapServices, undoContext, mapElem, newFragment, -1, -1);
    }

    public SetFragmentOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, DSQLMapElem mapElem, String oldFragment, String newFragment) {
        // The caller supplies the old fragment here, so the model is not read for the undo text.
        this(dsqlMapServices, undoContext, mapElem, oldFragment, newFragment, -1, -1);
    }

    public SetFragmentOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, DSQLMapElem mapElem, String newFragment, int oldCaretOffset, int newCaretOffset) {
        // The old fragment is read here from the MODEL fragment, so undo returns the text as it
        // was when this operation was built, not when it ran.
        this(dsqlMapServices, undoContext, mapElem, dsqlMapServices.getDsqlFragments().getFragment(mapElem, DsqlFragments.FragmentType.MODEL), newFragment, oldCaretOffset, newCaretOffset);
    }

    public SetFragmentOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, DSQLMapElem mapElem, String newFragment, DocSelection docSelection) {
        // This chains through the four-argument form, so the old fragment comes from the model and
        // both offsets are -1. The selection is assigned afterwards because no delegated
        // constructor accepts it.
        this(dsqlMapServices, undoContext, mapElem, newFragment);
        this.docSelection = docSelection;
    }

    public SetFragmentOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, DSQLMapElem mapElem, String oldFragment, String newFragment, int oldCaretOffset, int newCaretOffset) {
        super(dsqlMapServices, undoContext, LABEL, mapElem);
        // Unlike the removal operation, this uses the non-forced policy variant.
        setUpdatePolicy(UPDATE_ELEM_NO_DELAY_ON_DONE);
        this.newFragment = newFragment;
        this.oldFragment = oldFragment;
        this.oldCaretOffset = oldCaretOffset;
        this.newCaretOffset = newCaretOffset;
    }

    public boolean hasOldCaretOffset() {
        // Zero is a valid offset; only negative values, such as the -1 default, mean absent.
        if (oldCaretOffset >= 0) {
            return true;
        }
        return false;
    }

    public int getOldCaretOffset() {
        return oldCaretOffset;
    }

    public boolean hasNewCaretOffset() {
        // This uses the same rule as the old offset: an offset of 0 counts as present and -1 does
        // not.
        if (newCaretOffset >= 0) {
            return true;
        }
        return false;
    }

    public int getNewCaretOffset() {
        return newCaretOffset;
    }

    public String getNewFragment() {
        return newFragment;
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        setDsqlFragment(newFragment);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Redo writes the stored new text directly instead of delegating to execute; both do the
        // same thing.
        setDsqlFragment(newFragment);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // The old text may be whatever the model held at construction, including null if the
        // element had no fragment.
        setDsqlFragment(oldFragment);
        return Status.OK_STATUS;
    }

    @Override
    public boolean needFocus(OperationEventType eventType) {
        // Focus if a doc selection is specified in command, otherwise call super
        return docSelection != null ? true : super.needFocus(eventType);
    }

    @Override
    public DSQLMapElem getFocusElement(OperationEventType eventType) {
        // Focus directly on the updated fragment's map element
        return getInternalMapElem();
    }

    @Override
    public DocSelection getFocusSelection(OperationEventType eventType) {
        // Focus text selection in DSQL editor
        return this.docSelection;
    }
}
