/*
 * Marks the selected REM nodes as outputs through the controller, and is enabled only while REM
 * nodes are selected. When at least one selected node has an REM child, it first asks through
 * SetOutputsDialog whether descendants should be included. Otherwise it sets the output directly
 * with descendants off, without showing a dialog.
 */
package org.talend.transform.flattener.editor.actions;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.rem.REMController;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.REMNode;

public class SetOutputAction extends REMAction {

	public SetOutputAction(REMController controller) {
		super(controller, Messages.getMessage("editor.multioutput.action.setOutput"), AS_PUSH_BUTTON); //$NON-NLS-1$
		setEnabled(getEnabledState(controller));
	}

	@Override
	protected boolean getEnabledState() {
		return getEnabledState(getController());
	}

	private boolean getEnabledState(REMController controller) {
		return controller.hasSelectedREMNodes();
	}

	@Override
	public void run() {
		boolean openDialog = false;
		List<REMNode> selectedNodes = getController().getSelectedREMNodes();
		// Stops at the first node with an REM child, since one such node is enough to need the
		// question.
		for (FlattenNode node: selectedNodes) {
			if (node.hasREMNodeChild()) {
				openDialog = true;
				break;
			}
		}
		if (openDialog) {
			SetOutputsDialog dialog = new SetOutputsDialog(Display.getCurrent().getActiveShell(), 
					Messages.getMessage("editor.multioutput.action.dialog.setOutputs"), //$NON-NLS-1$
					Messages.getMessage("editor.multioutput.dialog.setoutputs.descendants")); //$NON-NLS-1$
			if (dialog.open() == Window.OK) {
				boolean descendants = dialog.isDescendants();
				// The first argument true turns output on; the selection list is copied into an
				// array of the same size.
				getController().setOutput(true, descendants, selectedNodes.toArray(new REMNode[selectedNodes.size()]));
			}
		} else {
			// No selected node has REM children, so descendants is passed as false without asking.
			getController().setOutput(true, false, selectedNodes.toArray(new REMNode[selectedNodes.size()]));
		}
	}
}
