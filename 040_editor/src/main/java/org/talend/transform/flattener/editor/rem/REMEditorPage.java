/*
 * Wizard page that hosts an REMEditor over the context's main model and keeps the context's
 * multi-output flag and the wizard buttons in step with the user's edits. createControl must run
 * before setVisible, because setVisible uses the editor that createControl builds. Each time the
 * page is shown, the editor is rebound only if the context now holds a different model, and the
 * context's error is shown. Completeness is not stored: it is worked out from the context on each
 * call. The model listener is added in createControl and removed in dispose.
 */
package org.talend.transform.flattener.editor.rem;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.flattener.edit.REMCommandExecutor;
import org.talend.transform.flattener.edit.REMListener;
import org.talend.transform.flattener.editor.FlattenerContext;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;

/**
 * Wizard page editing the repeatable element model of the input structure: its pivot, the maximum
 * occurrences and the outputs. Outputs set on it make the flattening a multi-output one.
 */
public class REMEditorPage extends WizardPage {

    private final FlattenerContext flattenerContext;

    private REMEditor editor;

    /**
     * Runs on each model change the editor reports. It recomputes the multi-output flag, and it
     * refreshes the wizard buttons only while this page is the current one, because getContainer
     * is null until the page belongs to a wizard.
     */
    private final REMListener modelListener = model -> {
        updateMultiOutput();
        if (getContainer() != null && getContainer().getCurrentPage() == this) {
            getContainer().updateButtons();
        }
    };

    public REMEditorPage(FlattenerContext flattenerContext) {
        super("REMEditorPage"); //$NON-NLS-1$
        this.flattenerContext = flattenerContext;
        setTitle(Messages.getMessage("REMEditorPage_Title")); //$NON-NLS-1$
        setMessage(Messages.getMessage("REMEditorPage_Description")); //$NON-NLS-1$
        // isPageComplete below works out completeness from the context and never reads this flag.
        setPageComplete(false);
    }

    public REMEditor getEditor() {
        return editor;
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        editor = new REMEditor(new REMCommandExecutor());
        editor.setColumns(REMEditor.Column.NODES, REMEditor.Column.MAX_OCCURS, REMEditor.Column.OUTPUT);
        editor.setUndoRedoEnabled(true);
        Control control = editor.createControl(composite);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        // A preferred height of 400 pixels; FILL_BOTH still lets the editor grow with the dialog.
        layoutData.heightHint = 400;
        control.setLayoutData(layoutData);
        editor.addREMListener(modelListener);
        setControl(composite);
    }

    /**
     * Shows the model built for the structure chosen, or the error met building it.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            RepeatableElementModel model = flattenerContext.getMainModel();
            // The models are compared by identity, so the tree is reset, expanded and scrolled to
            // the pivot only when the context supplies a new model object; showing the page again
            // with the same model leaves the tree as it was.
            if (editor.getModel() != model) {
                editor.setModel(model, true);
                editor.expandAll();
                // The model may be null, for instance when no model was built for the structure;
                // the editor is then given null and no pivot is revealed.
                REMNode pivot = model != null ? model.getPivot() : null;
                if (pivot != null) {
                    editor.reveal(pivot);
                }
            }
            // Runs on every show, so an error raised on an earlier page appears here, and a null
            // message clears a stale one.
            setErrorMessage(flattenerContext.getErrorMessage());
            // This also runs on show, not only on edits, because a newly supplied model may
            // already contain outputs.
            updateMultiOutput();
        }
        super.setVisible(visible);
    }

    /**
     * The flattening has several outputs once a repeatable element is set as an output.
     */
    protected void updateMultiOutput() {
        RepeatableElementModel model = flattenerContext.getMainModel();
        // A null model, or one whose collectOutputs(false) is empty, turns multi-output off.
        flattenerContext.setMultiOutputEnabled(model != null && !model.collectOutputs(false).isEmpty());
    }

    @Override
    public boolean isPageComplete() {
        // All three checks read the context at the time of the call, so the page turns incomplete
        // as soon as the context reports an error, with no setPageComplete call needed.
        return flattenerContext.hasValidStructure() && !flattenerContext.hasError()
                && flattenerContext.getMainModel() != null;
    }

    @Override
    public void dispose() {
        // The editor is null when createControl never ran, so there is no listener to remove.
        if (editor != null) {
            editor.removeREMListener(modelListener);
        }
        super.dispose();
    }
}
