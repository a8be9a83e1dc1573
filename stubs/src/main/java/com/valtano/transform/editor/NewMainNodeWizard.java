// Stand-in for the host's core editor: the base of the wizards that create a main node (structure, map) or a folder, by its path in the project
package com.valtano.transform.editor;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class NewMainNodeWizard extends Wizard {

    /**
     * The type of the node made; -1 for a folder.
     */
    private final int _type;

    private WizardNewFileCreationPage _page;

    public NewMainNodeWizard(int type) {
        _type = type;
    }

    @Override
    public void addPages() {
        _page = new WizardNewFileCreationPage("new", Editor.getOrCreateEditor().getCurrentSelection());
        addPage(_page);
    }

    @Override
    public boolean performFinish() {
        IPath path = _page.getContainerFullPath().append(_page.getFileName());
        Editor editor = Editor.getOrCreateEditor();
        if (_type >= 0) {
            editor.getRuntime().createMainNode(editor.getRuntime().getType(_type), path.toString()).uiSave();
            return true;
        }
        try {
            ResourcesPlugin.getWorkspace().getRoot().getFolder(path).create(true, true, null);
            return true;
        } catch (CoreException e) {
            editor.showError(e);
            return false;
        }
    }

    /**
     * A wizard that listens to its page changes is told of them.
     */
    protected static void run(Wizard wizard) {
        WizardDialog dialog = new WizardDialog(Editor.getOrCreateEditor().getShell(), wizard);
        if (wizard instanceof IPageChangingListener) {
            dialog.addPageChangingListener((IPageChangingListener) wizard);
        }
        dialog.open();
    }
}
