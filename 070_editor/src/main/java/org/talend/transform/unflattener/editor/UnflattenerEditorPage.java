/*
 * Hosts an unflattener editor inside a wizard page and keeps the wizard's buttons in step with
 * edits to the unflattening model. createControl builds the editor, hands its unflattener to the
 * shared context and registers a model listener. The page counts as complete only when the
 * context's structure is valid and any output model has at least one root child. createControl
 * must run before setInputSchema, clear, setVisible or dispose, because each of these uses the
 * editor field it sets.
 */
package org.talend.transform.unflattener.editor;

import org.apache.avro.Schema;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.unflattener.model.internal.edit.UnflatteningModelListener;

public class UnflattenerEditorPage extends WizardPage {

    private UnflattenerEditor editor;

    private UnflattenerContext unflattenerContext;

    private UnflatteningModelListener listener;

    protected UnflattenerEditorPage(UnflattenerContext unflattenerContext) {
        super("UnflattenerEditor");
        this.unflattenerContext = unflattenerContext;
        setPageComplete(false);
        setTitle(Messages.getMessage("unflattener.wizard.UnflattenerEditorPage_Title")); //$NON-NLS-1$
        setMessage(Messages.getMessage("unflattener.wizard.UnflattenerEditorPage_Description")); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        editor = createUnflattenerEditor(composite);

        setControl(composite);
    }

    private UnflattenerEditor createUnflattenerEditor(Composite parent) {
        UnflattenerEditor unflattenerEditor = new UnflattenerEditor();
        Control editorControl = unflattenerEditor.createControl(parent);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        layoutData.heightHint = 400;
        editorControl.setLayoutData(layoutData);

        // The context gets its unflattener only here, so code that reads context.getUnflattener()
        // depends on this page's control having been created.
        unflattenerContext.setUnflattener(unflattenerEditor.getUnflattener());
        UnflatteningModelListener unflatteningModelListener = new UnflatteningModelListener() {

            @Override
            public void onModelChanged() {
                // updateButtons makes the container query isPageComplete again, so the wizard
                // buttons follow the model as it is edited.
                UnflattenerEditorPage.this.getContainer().updateButtons();
            }
        };
        // kept so that dispose() can unregister it
        listener = unflatteningModelListener;
        unflattenerEditor.getUnflattener().addUnflatteningModelListener(unflatteningModelListener);
        return unflattenerEditor;
    }

    @Override
    public boolean isPageComplete() {
        // An output model whose root has no children blocks completion even if the structure is
        // valid; a null output model skips this check.
        if (unflattenerContext.getOutputModel() != null && unflattenerContext.getOutputModel().getRoot().getChildrenSize() == 0) {
            return false;
        }
        return unflattenerContext.hasValidStructure();
    }

    public void setInputSchema(Schema inputSchema) {
        editor.setInputSchema(inputSchema);
        // Expanded so the whole newly loaded input tree is visible at once.
        editor.expandAll();
    }

    public void clear() {
        editor.clear();
    }

    @Override
    public void dispose() {
        super.dispose();
        // The listener is removed while the editor's unflattener can still be reached, and only
        // then is the editor disposed.
        editor.deactivateKeyBinding();
        editor.getUnflattener().removeUnflatteningModelListener(listener);
        editor.dispose();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Reapplied each time the page is shown: the context's message if it has one,
            // otherwise null to clear any stale one.
            if (unflattenerContext.getErrorMessage() != null) {
                setErrorMessage(unflattenerContext.getErrorMessage());
            } else {
                setErrorMessage(null);
            }
            // Key bindings are active only while the page is visible, so a hidden page does not
            // take the editor's shortcuts.
            editor.activateKeyBinding();
            getContainer().updateMessage();
        } else {
            editor.deactivateKeyBinding();
        }
    }

}
