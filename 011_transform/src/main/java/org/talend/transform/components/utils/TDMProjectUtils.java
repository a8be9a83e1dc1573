package org.talend.transform.components.utils;

import com.valtano.base.BaseMainNode;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.talend.core.model.properties.Property;
import org.talend.repository.ProjectManager;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.views.content.TransformContentManager;

public class TDMProjectUtils {

    /**
     * Checks whether the mainNode is deleted, by checking the item state of its resource Property
     *
     * @param mainNode the node to check
     * @return true if the mainNode is deleted else returns false
     */
    public static boolean isDeleted(BaseMainNode mainNode) {
        return isDeleted(mainNode.getResource());
    }

    /**
     * Checks whether the IFile is deleted, by checking the item in the Property
     *
     * @param file the IFile to check
     * @return true if the file is deleted else returns false
     */
    public static boolean isDeleted(IFile file) {
        // A file with no Property is treated as not deleted.
        Property property = TransformContentManager.getInstance().getProperty(file);
        if (property != null && property.getItem().getState().isDeleted()) {
            return true;
        }
        return false;
    }

    public static boolean isResourceDeleted(Editor editor, IFile file, String componentName) {
        if (file != null && isDeleted(file)) {
            // The error is shown only when an editor is given; true is returned either way.
            if (editor != null) {
                editor.showError(
                        NLS.bind(Messages.TDMProjectUtils_errorTitle, componentName),
                        NLS.bind(Messages.TDMProjectUtils_deletedResErr, file.getFullPath().removeFileExtension()),
                        1);
            }
            return true;
        }
        return false;
    }

    public static void closeMapEditor(Editor editor, MapNode mapNode) {
        // An editor that is open and dirty for this map's resource is left open, so unsaved edits
        // stay in place.
        if (editor != null && !editor.isEditorOpenedAndDirty(mapNode.getResource())) {
            editor.closeMainNode(mapNode, false);
        }
    }

    public static String getCurrentProjectRelativePath(IResource resource) {
        IPath resourcePath = resource.getFullPath().removeFileExtension();
        // Paths inside the current project (label compared ignoring case) drop their first two
        // segments. Example: /PROJ/Maps/sub/m.ext gives "sub/m". Other paths keep their full form
        // without the extension.
        if (ProjectManager.getInstance().getCurrentProject().getTechnicalLabel()
                .equalsIgnoreCase(resourcePath.segment(0))) {
            IPath path = resourcePath.removeFirstSegments(2);
            return path.makeRelative().toPortableString();
        }
        return resourcePath.toPortableString();
    }

    public static void closeEditor(IFile file, boolean saveBeforeClosing) {
        IEditorInput editorInput = new FileEditorInput(file);
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // Finds the editor opened on this file in the active page of the active workbench window.
        IEditorPart editor = activePage.findEditor(editorInput);
        activePage.closeEditor(editor, saveBeforeClosing);
    }
}
