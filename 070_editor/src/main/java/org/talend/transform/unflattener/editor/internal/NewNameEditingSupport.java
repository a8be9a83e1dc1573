/*
 * Lets the user rename a tree node in place through a text cell editor. getValue stores the node's
 * current name in the name field. setValue compares the edited text against that stored name and
 * calls the controller only when the text differs. If the controller rejects the rename, the error
 * is shown in a dialog. Because of the shared field, setValue depends on getValue having run first
 * for the same edit, which is the order in which JFace's editing cycle calls them.
 */
package org.talend.transform.unflattener.editor.internal;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflatteningModelController;
import org.talend.transform.unflattener.model.UnflatNode;

public class NewNameEditingSupport extends EditingSupport {

	private UnflatteningModelController controller;

	private static final String ERROR_TITLE = Messages.getMessage("unflattener.editor.errorDialog.title");

	private String name;

	private CellEditor cellEditor;
	
	public NewNameEditingSupport(ColumnViewer viewer, final UnflatteningModelController controller) {
		super(viewer);
		this.controller = controller;
	}

	@Override
	protected CellEditor getCellEditor(final Object element) {
		// One text editor is created on first use, parented on the viewer's control, and reused.
		if (cellEditor == null) {
			cellEditor = new TextCellEditor((Composite) getViewer().getControl());
		}
		return cellEditor;
	}

	@Override
	protected boolean canEdit(final Object element) {
		// The controller alone decides whether a node may be renamed.
		return controller.isNameEditable(element);
	}

	@Override
	protected Object getValue(final Object element) {
		name = ((UnflatNode) element).getName();
		return name;
	}

	@Override
	protected void setValue(Object element, Object value) {
		try {
			UnflatNode node = (UnflatNode) element;

			// Unchanged text ends the edit without calling the controller, so the model is left
			// untouched.
			if (name.equals((String) value)) {
				return;
			}
			// The node is addressed by its current path, not by the node object.
			controller.setName(node.getPath(), (String) value);
		} catch (UnflattenerException e) {
			// Controller failures are reported in a modal error dialog instead of propagating to
			// the viewer.
			MessageDialog.openError(Display.getCurrent().getActiveShell(), ERROR_TITLE, e.getMessage());
		}
	}

}
