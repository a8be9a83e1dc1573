/*
 * Wires drag and drop from the tree of parameterized expressions into the text widget of a
 * definition viewer. On the drag side, a single selected definition goes into the local selection
 * transfer. On the drop side, the editor's operations decide whether that definition may go into
 * the current definition, and on drop they receive the caret offset and the script. While the
 * pointer moves over the text, the token under it is highlighted and its line is redrawn. The one
 * highlighted token is kept in a field and cleared when the pointer leaves that token or the
 * widget.
 */
package org.talend.transform.dsql.editor.common.paramexprs;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.editor.common.DsqlEditorUtils;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;

/**
 * Class managing utility methods of Drag and Drop of Parameterized Expression in another parameterized expression definition
 */
public class DsqlParamExprViewerDnDConfig {
	
	/**
	 * Supplies the current target definition, the script and the drop operations.
	 */
	private DsqlParamExprEditor editor;
	/**
	 * Token currently drawn as highlighted during a drag, or null; at most one is set, and only
	 * clearCurrentHighlightedToken resets it to null.
	 */
	private DocToken currentHighlightedToken = null;
	
	/**
	 * Constructor
	 * @param editor the Parameterized expression editor
	 */
	public DsqlParamExprViewerDnDConfig(DsqlParamExprEditor editor) {
		this.editor = editor;
	}

    /**
     * Copy, move and default operations are allowed, but only through the local selection
     * transfer, which carries the selection within the running workbench.
     */
    public void configureDragSource(final TreeViewer viewer)
    {
        // Drag Source
        int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT;
        Transfer[] transfers = new Transfer[] { LocalSelectionTransfer.getTransfer() };
        viewer.addDragSupport(operations, transfers, new DragSourceListener()
        {

            @Override
            public void dragFinished(DragSourceEvent event)
            {
                // Empties the shared transfer so that a finished drag does not leave the dragged
                // definition behind for a later drop.
                LocalSelectionTransfer.getTransfer().setSelection(null);
            }

            @Override
            public void dragSetData(DragSourceEvent event)
            {
                LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
                IStructuredSelection selection = viewer.getStructuredSelection();
                // Stores a new selection built from the tree's current elements in the shared
                // transfer, and also puts it in the event data that drop reads.
                transfer.setSelection(new StructuredSelection(selection.toArray()));
                event.data = transfer.getSelection();

            }

            @Override
            public void dragStart(DragSourceEvent event)
            {
                IStructuredSelection selection = viewer.getStructuredSelection();
                // The drag starts only when exactly one item is selected and it is a definition;
                // selecting two definitions, for example, sets doit to false. dragSetData is
                // called at once, so the transfer already holds the selection when dropAccept
                // reads it.
                event.doit = selection.size() == 1 && selection.getFirstElement() instanceof DSQLParamExprDefinition;
                dragSetData(event);
            }

        });
    }
    
	public void configureDropTarget(final DocViewer viewer) {
		final StyledText text = viewer.getViewer().getTextWidget();
		Transfer[] transferTypes = new Transfer[] { LocalSelectionTransfer.getTransfer() };
		int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT;
		DropTarget target = new DropTarget(text, operations);
		target.setTransfer(transferTypes);
		target.addDropListener(new DropTargetListener() {

			@Override
			public void dropAccept(DropTargetEvent event) {
				// The drop is accepted as a copy only when the transfer holds exactly one element
				// that the operations allow into the current definition. Every other case,
				// including a different data type, becomes DROP_NONE.
				if (LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType)) {
					IStructuredSelection sourceSelection = (IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
					Object sourceElem = sourceSelection.getFirstElement();
					DSQLParamExprDefinition targetElem = editor.getCurrentParamExprDef();
					if (sourceSelection.size() == 1 &&
						editor.getDsqlParamExprOperations().canDropOnParamExpr(sourceElem, targetElem)) {
							event.detail = DND.DROP_COPY;
							return;
					}					
				}
				event.detail = DND.DROP_NONE;
			}

			@Override
			public void drop(DropTargetEvent event) {
				// The selection comes from the event data set in dragSetData, and the insertion
				// point is the widget's caret offset.
				IStructuredSelection sourceSelection = (IStructuredSelection) event.data;
				if (sourceSelection.size() == 1) {
					DSQLParamExprDefinition targetElem = editor.getCurrentParamExprDef();
					int targetOffset = text.getCaretOffset();
					editor.getDsqlParamExprOperations().performDropOnParamExpr(sourceSelection.getFirstElement(), targetElem, targetOffset, editor.getParamExprScript());
				}
				
			}

			@Override
			public void dragOver(DropTargetEvent e) {
				// With no definition open there is nothing to drop into, so the drop is refused
				// and no token is highlighted.
				if (editor.getCurrentParamExprDef() == null) {
					e.detail = DND.DROP_NONE;
					return;
				}
				// A default operation is turned into a copy, which matches what dropAccept sets.
				if (e.detail == DND.DROP_DEFAULT) {
					e.detail = DND.DROP_COPY;
				}
				Point pt = text.toControl(e.x, e.y);
				// getOffsetAtPoint returns -1 when no character lies under the point, for example
				// past the end of a line. In that case the old highlight is removed and the method
				// returns.
				int offset = text.getOffsetAtPoint(pt);
				// left the textwidget area, delete the highlighted token
				if (offset < 0 && currentHighlightedToken != null) {
					clearCurrentHighlightedToken(viewer);
				}
				if (viewer.getInput() == null || offset < 0)
					return;
				try {
					// Only tokens on the pointer's line are searched, and the first token
					// containing the offset is the one highlighted.
					int lineIdx = viewer.getInput().getLineOfOffset(offset);
					List<DocToken> tokenList = viewer.getInput().getTokens(lineIdx);
					boolean highlighted = false;
					for (DocToken token : tokenList) {
						if (token.isOffsetInside(offset)) {
							// The previous token is cleared only when a different token is now
							// under the pointer, so staying over the same token leaves it
							// highlighted.
							if (currentHighlightedToken != null && currentHighlightedToken!= token) {
								clearCurrentHighlightedToken(viewer);
							}
							// highlight this token
							token.setHighlighted(true);
							currentHighlightedToken = token;
							highlighted = true;
							break;
						}
					}
					if (highlighted) {
						// Invalidating the whole line makes the viewer redraw it, so the new
						// highlight becomes visible.
						int startOffset = viewer.getInput().getLineOffset(lineIdx);
						int length = viewer.getInput().getLineLength(lineIdx);
						viewer.getViewer().invalidateTextPresentation(startOffset, length);
					} else {
						// No token contains the offset, so the previous highlight is dropped.
						if (currentHighlightedToken != null) {
							clearCurrentHighlightedToken(viewer);
						}
					}
				} catch (BadLocationException e1) {
					// An offset the document cannot map to a line also clears the highlight, and
					// the exception is not passed on.
					if (currentHighlightedToken != null) {
						clearCurrentHighlightedToken(viewer);
					}
				}
			}

			@Override
			public void dragOperationChanged(DropTargetEvent e) {
			}

			@Override
			public void dragLeave(DropTargetEvent event) {
				// Leaving the widget removes the highlight; moving from one token to another is
				// handled in dragOver.
				if (currentHighlightedToken != null) {
					clearCurrentHighlightedToken(viewer);
				}
			}

			@Override
			public void dragEnter(DropTargetEvent event) {
			}
		});
	}
	
	/**
	 * Resets the token's drawn state through the shared utility and then clears the field; every
	 * caller checks the field for null first.
	 */
	private void clearCurrentHighlightedToken(DocViewer viewer) {
		DsqlEditorUtils.clearCurrentHighlightedToken(viewer, currentHighlightedToken);
		currentHighlightedToken = null;
	}
}
