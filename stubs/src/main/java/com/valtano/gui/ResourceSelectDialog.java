// Stand-in for the host's GUI helpers: a dialog that selects a structure or a map file of a project folder
package com.valtano.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

public class ResourceSelectDialog {

    public interface SetValue {

        void setValue(Object value);
    }

    /**
     * Offers the files of the project's folder (for example "Maps"), not the property files of its items; the one
     * chosen, or null when none is, goes to setValue.
     */
    public static void showDialog(Shell shell, String title, IProject project, IFile selected, int type,
            String folder, SetValue setValue, boolean allowNone, boolean multi, boolean showFolders) {
        List<IFile> files = new ArrayList<>();
        try {
            IFolder root = project.getFolder(folder);
            if (root.exists()) {
                root.accept(r -> {
                    if (r.getType() == IResource.FILE && !"properties".equals(r.getFileExtension())) {
                        files.add((IFile) r);
                    }
                    return true;
                });
            }
        } catch (CoreException e) {
            // an unreadable folder offers nothing
        }
        ListDialog dialog = new ListDialog(shell);
        dialog.setTitle(title);
        dialog.setContentProvider(ArrayContentProvider.getInstance());
        dialog.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((IFile) element).getProjectRelativePath().toString();
            }
        });
        dialog.setInput(files);
        if (selected != null) {
            dialog.setInitialSelections(selected);
        }
        if (dialog.open() == Window.OK) {
            Object[] result = dialog.getResult();
            setValue.setValue(result == null || result.length == 0 ? null : result[0]);
        }
    }
}
