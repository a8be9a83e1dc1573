/*
 * Context-menu action that creates a file in a selected folder. init enables it only when the
 * first selected element is a folder whose repository type is a sample-file type. doRun opens a
 * FileWizard for that folder and type in a dialog, and after OK opens the new file in the editor.
 */
package org.talend.transform.views.actions;

import com.valtano.transform.editor.Editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.transform.views.Messages;
import org.talend.transform.views.images.ADMImages;
import org.talend.transform.views.utils.TransformResourceUtil;
import org.talend.transform.views.wizard.FileWizard;

public class CreateFileAction extends AbstractTransfromBaseAction {

    public CreateFileAction() {
        super();
        setText(Messages.CreateFileAction_createFile_menu);
        setId("org.talend.transform.views.actions.CreateFileAction"); //$NON-NLS-1$
        setImageDescriptor(ImageProvider.getImageDesc(ADMImages.ADM));
    }

    public void init(TreeViewer viewer, IStructuredSelection sel) {
        selection = sel;
        boolean enable = true;

        // An empty selection also makes getFirstElement null, which fails the folder check below;
        // getType is only called for a folder.
        if (selection.isEmpty()) {
            enable = false;
        }

        Object obj = selection.getFirstElement();
        // Only the first selected element is checked; any others are ignored.
        if (!(obj instanceof IFolder)) {
            enable = false;
        }

        if (enable) {
            ERepositoryObjectType type = TransformResourceUtil.getType((IFolder) obj);
            if (!TransformResourceUtil.isSampleFileResource(type)) {
                enable = false;
            }
        }

        setEnabled(enable);
    }

    protected void doRun() {
        Object obj = selection.getFirstElement();
        if (obj instanceof IFolder) {
            FileWizard processWizard = new FileWizard((IFolder) obj, TransformResourceUtil.getType((IFolder) obj));
            // Display.getCurrent is null off the UI thread, so this must run on the UI thread.
            final Shell activeShell = Display.getCurrent().getActiveShell();
            WizardDialog dialog = new WizardDialog(activeShell, processWizard);
            dialog.setPageSize(400, 60);
            dialog.create();
            // Cancelling the wizard leaves nothing opened.
            if (dialog.open() == Dialog.OK) {
                IFile file = processWizard.getFile();
                Editor editor = Editor.getOrCreateEditor();
                try {
                    // Passing true activates the opened editor; a PartInitException is reported
                    // through the editor instead of being thrown.
                    IDE.openEditor(editor.getWorkbenchPage(), file, true);
                } catch (PartInitException e) {
                    editor.showError(e);
                }
            }
        }
    }
}
