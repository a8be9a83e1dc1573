/*
 * Starts drags from the tree by publishing the current structured selection through JFace's
 * in-process local selection transfer, where the drop side reads it back. dragStart vetoes the
 * drag when nothing is selected. dragFinished clears the shared transfer so that a later drop
 * cannot see a stale selection.
 */
package org.talend.transform.unflattener.editor.internal;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class UnflatteningModelDragListener implements DragSourceListener {

	private TreeViewer viewer;

	public UnflatteningModelDragListener(final TreeViewer viewer) {
		this.viewer = viewer;
	}

	public void dragStart(final DragSourceEvent event) {
		if (viewer.getSelection() instanceof IStructuredSelection) {
			event.doit = !viewer.getSelection().isEmpty();
			dragSetData(event);
		}
	}

	public void dragSetData(final DragSourceEvent event) {
		if (viewer.getSelection() instanceof IStructuredSelection) {
			LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
			IStructuredSelection ss = (IStructuredSelection) viewer.getSelection();
			// The selected elements are copied into a new selection object before being handed to
			// the transfer.
			Object[] objects = ss.toArray();
			transfer.setSelection(new StructuredSelection(objects));
			event.data = transfer.getSelection();
		}
	}

	public void dragFinished(final DragSourceEvent event) {
		LocalSelectionTransfer.getTransfer().setSelection(null);
	}

}
