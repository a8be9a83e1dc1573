/*
 * Wizard page that embeds a MultiOutputFlattenerEditor on the context's flattening model and
 * routes keyboard shortcuts to it. createControl builds the editor, loads the context model and
 * registers a listener that reloads the model when a MultiOutputModel changes; dispose removes
 * that listener. While the page is visible, a display-wide KeyDown filter maps Ctrl, Alt and
 * Ctrl+Alt combinations to editor actions. setVisible installs the filter on show and removes it
 * on hide. The public delegates forward to the editor, so they need createControl to have run
 * first.
 */
package org.talend.transform.flattener.editor;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.talend.transform.flattener.edit.REMListener;
import org.talend.transform.flattener.editor.multioutput.MultiOutputFlattenerEditor;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.FlatteningModel;
import org.talend.transform.flattener.model.multi.MultiOutputModel;

public class MultiOutputsEditorPage extends WizardPage {

	private MultiOutputFlattenerEditor _editor;
	private FlattenerContext _flattenerContext;

	private Listener keyListener;

	private REMListener _remListener;

	public MultiOutputsEditorPage(FlattenerContext flattenerContext) {
		super("MultiOutputsEditorPage");
		_flattenerContext = flattenerContext;
		setPageComplete(false);
		setTitle(Messages.getMessage("MultiOutputsEditorPage_Title"));
		setMessage(Messages.getMessage("MultiOutputsEditorPage_EditOutputModels"));
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		_editor = createMultiOutputEditor(composite);
		Composite customComposite = _editor.getCustomComposite();
		customComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(2, false);
		customComposite.setLayout(layout);
		_editor.setTopCompoHeight(40);
		_editor.setLayout(MultiOutputFlattenerEditor.Layout.MULTI_OUTPUT_EDITOR);
		_editor.setModel(_flattenerContext.getModel());
		_editor.setUndoRedoEnabled(true);

		setControl(composite);
	}

	private MultiOutputFlattenerEditor createMultiOutputEditor(Composite parent) {
		MultiOutputFlattenerEditor editor = new MultiOutputFlattenerEditor();
		Control editorControl = editor.createControl(parent);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.heightHint = 400;
		editorControl.setLayoutData(layoutData);
		// Reloads from the context rather than using the passed model, and only when the changed
		// model is a MultiOutputModel.
		_remListener = new REMListener() {

			@Override
			public void onModelChanged(FlatteningModel model) {
				if (model instanceof MultiOutputModel) {
					_editor.setModel(_flattenerContext.getModel());
				}
			}
		};
		editor.addREMListener(_remListener);
		return editor;
	}

	public void updateOutputModels() {
		_editor.setModel(_flattenerContext.getModel());
	}
	
	public void propagateSelectionStatesToNextOutputs(){
		_editor.propagateSelectionStatesToNextOutputs();
	}
	
	public void copySelectionStates(){
		_editor.copySelectionStates();
	}
	
	public void pasteSelectionStates(){
		_editor.pasteSelectionStates();
	}
	
	public void showOutput(int index){
		_editor.showOutput(index);
	}
	
	public void showNextOutput(){
		_editor.showNextOutput();
	}
	
	public void showPreviousOutput(){
		_editor.showPreviousOutput();
	}

	private void deactivateKeyBinding() {
		if (keyListener != null) {
			PlatformUI.getWorkbench().getDisplay().removeFilter(SWT.KeyDown, keyListener);
			keyListener = null;
		}
	}

	/**
	 * Valid structure is required, plus output models when multi-output is enabled or a main model
	 * when it is not.
	 */
	@Override
	public boolean isPageComplete() {
		if (_flattenerContext.hasValidStructure()
				&& ((_flattenerContext.isMultiOutputEnabled() && _editor.getModel().hasOutputModels())
						|| (!_flattenerContext.isMultiOutputEnabled() && _editor.getModel().hasMainModel()))) {
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {
		// Detaches the model listener and key filter so that no handler outlives the page.
		_editor.removeREMListener(_remListener);
		deactivateKeyBinding();
		super.dispose();
	}

	@Override
	public void setVisible(boolean visible) {
		// The base class is called before the filter is added or removed.
		super.setVisible(visible);
		if (visible) {
			activateKeyBinding();
		} else {
			deactivateKeyBinding();
		}
	}

	/**
	 * Creates a new filter on every show; the field holds it so deactivateKeyBinding can remove
	 * exactly that instance. Ctrl+Alt+F toggles the filter and Ctrl+Alt+Space toggles the state of
	 * the selected nodes. Ctrl+Z and Ctrl+Y undo and redo only when allowed, and Ctrl+P, C and V
	 * propagate, copy and paste selection states. Alt+Right and Alt+Left move between outputs.
	 */
	private void activateKeyBinding() {
		keyListener = new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Ctrl+Alt is tested first because a mask holding both also passes the Ctrl-only
				// test, so Ctrl+Alt+F would otherwise reach the Ctrl branch.
				if ((e.stateMask & (SWT.CTRL | SWT.ALT)) == (SWT.CTRL | SWT.ALT)) {
					if (e.keyCode == 'f') {
						_editor.getOutputREMEditor().switchFilter();
					}
					else if (e.keyCode == ' '){
						List<FlattenNode> nodes = _editor.getOutputREMEditor().getController().getSelectedNodes();
						_editor.getOutputREMEditor().getController().switchSelectionState(nodes);
					}
				} else if ((e.stateMask & SWT.CTRL) == SWT.CTRL){
					if (e.keyCode == 'z') {
						if (_editor.getController().canUndo()) {
							_editor.getController().undo();
						}
					} else if (e.keyCode == 'y') {
						if (_editor.getController().canRedo()) {
							_editor.getController().redo();
						}
					}
					else if (e.keyCode == 'p'){
						propagateSelectionStatesToNextOutputs();
					}
					else if (e.keyCode == 'c'){
						copySelectionStates();
					}
					else if (e.keyCode == 'v'){
						pasteSelectionStates();
					}
				} else if ((e.stateMask & SWT.ALT) == SWT.ALT){
					if (e.keyCode == SWT.ARROW_RIGHT){
						showNextOutput();
					}
					else if (e.keyCode == SWT.ARROW_LEFT){
						showPreviousOutput();
					}
				}
			}
		};

		// A display filter sees key presses anywhere in the application while the page is visible,
		// not only inside the editor.
		PlatformUI.getWorkbench().getDisplay().addFilter(SWT.KeyDown, keyListener);
	}

}
