/*
 * Lets the viewer's text widget accept a drop of one locally selected element and hands it to the
 * DSQL map operations. configure must run first: it stores the viewer, which the highlight helpers
 * read, and registers the drop listener. While dragging, the listener checks the target element,
 * the read-only state and canDropOnFragment, then highlights the token under the pointer. On drop
 * it turns the pointer into a text offset, lets the subclass prepare the target, performs the drop
 * and, on success, calls onDropPerformed. One field holds the highlighted token, and it is cleared
 * on leave, on refusal and on drop.
 */
package org.talend.transform.dsql.editor.common.dnd;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.editor.common.DsqlEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.OperationEventType;

/**
 * Drop of input elements, functions and parameterized expressions into the DSQL text of an editor:
 * the element the editor shows gets the text at the drop point, through the map's operations, and
 * the token under the pointer is highlighted while dragging.
 */
public abstract class DsqlEditorDnDConfig {

    private final DsqlMapServices dsqlMapServices;

    private DocViewer docViewer;

    /**
     * The token currently flagged as highlighted, or null; highlightToken and
     * clearHighlightedToken keep at most one token flagged at a time.
     */
    private DocToken currentHighlightedToken;

    public DsqlEditorDnDConfig(DsqlMapServices dsqlMapServices) {
        this.dsqlMapServices = dsqlMapServices;
    }

    protected DsqlMapServices getDsqlMapServices() {
        return dsqlMapServices;
    }

    protected DocViewer getDocViewer() {
        return docViewer;
    }

    /**
     * The element whose DSQL text the viewer shows (null when none).
     */
    protected abstract DSQLMapElem getTargetMapElement();

    /**
     * The element the drop goes to, made ready for it (e.g. a reference expanded).
     */
    protected abstract DSQLMapElem prepareTargetMapElemBeforeDrop(DSQLMapElem targetMapElem);

    protected abstract void onDropPerformed(DSQLMapElem targetMapElem);

    /**
     * The selection that the last drop leaves in the text (null when none).
     */
    protected DocSelection getDocSelection() {
        // Reads the last executed operation, so the selection matches the drop only if no other
        // operation ran after it.
        DsqlOperation operation = dsqlMapServices.getDsqlMapOperations().getLastExecutedOperation();
        return operation != null ? operation.getFocusSelection(OperationEventType.DONE) : null;
    }

    public void configure(DocViewer viewer) {
        this.docViewer = viewer;
        final StyledText text = viewer.getViewer().getTextWidget();
        DropTarget target = new DropTarget(text, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        // Only LocalSelectionTransfer is registered, so a drag carries its data in the shared
        // local selection that getSourceElement reads.
        target.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
        target.addDropListener(new DropTargetAdapter() {

            @Override
            public void dragOver(DropTargetEvent event) {
                DSQLMapElem targetMapElem = getTargetMapElement();
                if (targetMapElem == null || dsqlMapServices.isReadOnly()
                        || !dsqlMapServices.getDsqlMapOperations().canDropOnFragment(getSourceElement(), targetMapElem)) {
                    // Refusing with DROP_NONE also clears any highlight left from an earlier
                    // pointer position.
                    event.detail = DND.DROP_NONE;
                    clearHighlightedToken();
                    return;
                }
                // The drop is always reported as a copy, whatever operation the user's modifier
                // keys request.
                event.detail = DND.DROP_COPY;
                highlightToken(getOffset(text, event));
            }

            @Override
            public void dragLeave(DropTargetEvent event) {
                clearHighlightedToken();
            }

            @Override
            public void drop(DropTargetEvent event) {
                // Clearing comes before the early return so that no token stays highlighted after
                // any drop.
                clearHighlightedToken();
                Object sourceElement = getSourceElement();
                DSQLMapElem targetMapElem = getTargetMapElement();
                if (sourceElement == null || targetMapElem == null) {
                    return;
                }
                int offset = getOffset(text, event);
                targetMapElem = prepareTargetMapElemBeforeDrop(targetMapElem);
                if (dsqlMapServices.getDsqlMapOperations().performDropOnFragment(sourceElement, targetMapElem,
                        offset >= 0 ? offset : text.getCaretOffset())) {
                    onDropPerformed(targetMapElem);
                }
            }
        });
    }

    /**
     * The element dragged: the first of the local selection, or null.
     */
    protected Object getSourceElement() {
        Object selection = LocalSelectionTransfer.getTransfer().getSelection();
        // An empty or multi-element selection gives null, so drop does nothing.
        if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
            return ((IStructuredSelection) selection).getFirstElement();
        }
        return null;
    }

    private int getOffset(StyledText text, DropTargetEvent event) {
        // The event carries display coordinates, and toControl converts them to widget coordinates
        // before the offset lookup.
        Point point = text.toControl(event.x, event.y);
        return text.getOffsetAtPoint(point);
    }

    private void highlightToken(int offset) {
        // An offset of -1, or a viewer with no input, leaves nothing to highlight.
        if (offset < 0 || docViewer.getInput() == null) {
            clearHighlightedToken();
            return;
        }
        DocToken token = docViewer.getInput().getTokenAtOffset(offset);
        // The same token as on the previous dragOver event is left as it is, so the line is not
        // repainted on every move.
        if (token == currentHighlightedToken) {
            return;
        }
        clearHighlightedToken();
        if (token != null) {
            token.setHighlighted(true);
            currentHighlightedToken = token;
            invalidate(token);
        }
    }

    private void clearHighlightedToken() {
        if (currentHighlightedToken != null) {
            DsqlEditorUtils.clearCurrentHighlightedToken(docViewer, currentHighlightedToken);
            currentHighlightedToken = null;
        }
    }

    private void invalidate(DocToken token) {
        try {
            // Only the line holding the token is repainted, using that line's offset and length.
            int lineOffset = docViewer.getInput().getLineOffset(token.getLineIndex());
            docViewer.getViewer().invalidateTextPresentation(lineOffset,
                    docViewer.getInput().getLineLength(token.getLineIndex()));
        } catch (BadLocationException e) {
            // If the line lookup fails, the whole text presentation is repainted instead.
            docViewer.getViewer().invalidateTextPresentation();
        }
    }
}
