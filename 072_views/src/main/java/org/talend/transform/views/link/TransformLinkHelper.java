/*
 * Links the navigator with editors for transform resources. findSelection turns an editor input
 * into a selection of its workspace file. For a transform resource whose project and map node can
 * be found, it also expands the tree down to the map's resource, using the editor's navigator or
 * else the repository view's tree. activateEditor goes the other way and brings to the front each
 * open file editor whose file equals the first selected element.
 */
package org.talend.transform.views.link;

import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.ILinkHelper;
import org.eclipse.ui.part.FileEditorInput;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.repository.ui.views.IRepositoryView;
import org.talend.transform.views.utils.TransformRepositoryHelper;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TransformLinkHelper implements ILinkHelper {

  @Override
  public IStructuredSelection findSelection(IEditorInput anInput) {
    // Starts empty so that an input with no workspace file yields an empty selection rather than
    // null.
    IStructuredSelection selection = StructuredSelection.EMPTY;

    IFile file = ResourceUtil.getFile(anInput);
    if (file != null) {
      selection = new StructuredSelection(file);
    }
    if (selection.isEmpty() || !(selection.getFirstElement() instanceof IFile)) {
      return selection;
    }
    final IFile file2 = (IFile) selection.getFirstElement();
    IPath resourcePath = file2.getFullPath();
    // Files that are not transform resources are still returned as the selection, only without
    // expanding the tree.
    if (TransformResourceUtil.isTransformResource(file2)) {
      Project tproject = null;
      try {
        tproject = TransformResourceUtil.getProject(resourcePath);
      } catch (PersistenceException e) {
        // A failed project lookup is treated like a missing project, so expansion is skipped.
        tproject = null;
      }
      if (tproject != null) {
        // The map is looked up by the path's portable string, which uses forward slashes, and the
        // tree is expanded only when the runtime finds a map node.
        MapNode mapNode = EditorApi.getEditorApi().getRuntime().findMapFullPath(resourcePath.toPortableString());
        if (mapNode != null) {
          Editor editor = Editor.getOrCreateEditor();
          TreeViewer viewer;
          CommonNavigator navigator = editor.getNavigator();
          if (navigator != null) {
            viewer = navigator.getCommonViewer();
          } else {
            // Without the editor's navigator, falls back to the repository view when its viewer is
            // a TreeViewer; otherwise nothing is expanded.
            IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();
            if (repositoryView != null && repositoryView.getViewer() instanceof TreeViewer) {
              viewer = (TreeViewer) repositoryView.getViewer();
            } else {
              viewer = null;
            }
          }
          if (viewer != null) {
            // Expand the viewer down to the map resource
            TransformRepositoryHelper.expandParent(viewer, mapNode.getResource(), tproject);
          }

        }
      }
    }

    return selection;
  }
  
  /**
   * Selection is ignored if it is not {@link IFile}
   */
  @Override
  public void activateEditor(IWorkbenchPage aPage, IStructuredSelection aSelection) {
    if ((aSelection == null) || aSelection.isEmpty()) {
      return;
    }

    // Only the first element is compared, so other selected files are ignored.
    if (aSelection.getFirstElement() instanceof IFile) {
      IEditorReference[] references = aPage.getEditorReferences();
      // Every matching editor reference is raised, not just the first; getPart(false) does not
      // restore editors that are not yet created.
      for (IEditorReference er: references) {
        try {
          final IEditorInput editorInput = er.getEditorInput();
          if (editorInput instanceof FileEditorInput) {
            if (aSelection.getFirstElement().equals(((FileEditorInput)editorInput).getFile())) {
              aPage.bringToTop(er.getPart(false));
            }
          }
        }
        catch (PartInitException e) {
          // A failed input lookup is reported and the loop goes on to the next editor.
          ExceptionHandler.process(e);
        }
      }
    }
  }
}
