/*
 * Handles drops onto the tree and moves the dragged nodes next to or into the target node.
 * dragOver works out from the pointer position whether the drop is before, after or upon the
 * hovered item, and stores that in the position field. drop later passes this field to the
 * controller, so drop relies on a preceding dragOver. dropAccept cancels a drop that has no
 * target, has no dragged paths, or targets a node inside the moved ones. drop then asks the
 * controller to move the paths it reads back from the local selection transfer filled by the drag
 * side.
 */
package org.talend.transform.unflattener.editor.internal;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.talend.transform.unflattener.Unflattener;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflatteningModelEditor;
import org.talend.transform.unflattener.internal.UnflattenerUtils;
import org.talend.transform.unflattener.model.UnflatNode;

public class UnflatteningModelDropListener implements DropTargetListener {

	private UnflatteningModelEditor editor;

	private Unflattener.Position position;

	/**
	 * Height in pixels of the bands at the top and bottom of an item that mean insert before or
	 * insert after.
	 */
	private static final int TARGET_POSITION_TOLERANCE = 8;

	private static final String ERROR_TITLE = Messages.getMessage("unflattener.editor.errorDialog.title");

	public UnflatteningModelDropListener(final UnflatteningModelEditor editor) {
		this.editor = editor;
	}

	public void dragEnter(final DropTargetEvent event) {

	}

	public void dragLeave(final DropTargetEvent event) {

	}

	public void dragOperationChanged(final DropTargetEvent event) {

	}

	public void dragOver(final DropTargetEvent event) {

		// Every hover is treated as a move; copying is never offered.
		event.detail = DND.DROP_MOVE;

		event.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;

		TreeItem item = (TreeItem) event.item;
		if (item != null) {
			int tolerance = TARGET_POSITION_TOLERANCE;
			// Event coordinates are in display space while item bounds are relative to the tree
			// control, so the point is converted first.
			Point pt = editor.getViewer().getTree().toControl(event.x, event.y);
			Rectangle bounds = item.getBounds();
			// Example: for an item at y=100 with height 20, a pointer below 108 means BEFORE,
			// above 112 means AFTER, and 108 to 112 means UPON.
			if (pt.y < bounds.y + tolerance) {
				event.feedback |= DND.FEEDBACK_INSERT_BEFORE;
				position = Unflattener.Position.BEFORE;
			} else if (pt.y > bounds.y + bounds.height - tolerance) {
				event.feedback |= DND.FEEDBACK_INSERT_AFTER;
				position = Unflattener.Position.AFTER;
			} else {
				position = Unflattener.Position.UPON;
				event.feedback |= DND.FEEDBACK_SELECT;
			}
		}

	}

	public void drop(final DropTargetEvent event) {
		try {
			UnflatNode targetNode = getTargetNode(event);
			if (targetNode != null) {
				// Nodes are moved by their current paths; any failure from the controller is shown
				// in an error dialog.
				editor.getController().move(targetNode.getPath(), position, getSelectedElementPaths());
			}
		} catch (UnflattenerException e) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), ERROR_TITLE, e.getMessage());
		}
	}

	public void dropAccept(final DropTargetEvent event) {
		UnflatNode targetNode = getTargetNode(event);
		String[] selectedElemPaths = getSelectedElementPaths();
		if ((targetNode == null) || (selectedElemPaths.length == 0) || !dropValidation(targetNode, getSelectedElementPaths())) {
			// DROP_NONE cancels the drop, so drop is not called for this event.
			event.detail = DND.DROP_NONE;
		}

	}

	/**
	 * return validation state
	 * 
	 * @param targetNode
	 * @param elementPaths one or several elements paths
	 * @return false if the target element is one of the elements to move or lies below one of them.
	 */
	private boolean dropValidation(UnflatNode targetNode, String... elementPaths) {
		// Example: moving "/a/b" onto "/a/b/c" is refused because the target lies under a moved
		// node, and dropping "/a/b" onto itself is refused as well.
		for (String elementPath : elementPaths) {
			if (targetNode.getPath().equals(elementPath)) {
				return false;
			}
			if (UnflattenerUtils.isAncestorOf(elementPath, targetNode.getPath())) {
				return false;
			}
		}
		return true;
	}

	private UnflatNode getTargetNode(final DropTargetEvent event) {
		TreeItem item = (TreeItem) event.item;
		UnflatNode targetNode = null;
		if (item != null) {
			targetNode = (UnflatNode) item.getData();
		}
		return targetNode;
	}

	private String[] getSelectedElementPaths() {
		// Reads the selection published by the drag listener and lets the controller turn it into
		// current node paths.
		IStructuredSelection selection = (IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
		return editor.getController().getSelectedCurrentPaths(selection);
	}

}
