/*
 * Links the navigator with editors, for DSQL map files only. activateEditor raises an already open
 * editor for a selected DSQL map file. findSelection maps a DSQL map editor input back to its
 * file, expanding the navigator tree down to it first.
 */
package org.talend.transform.views.link;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.dsql.DsqlMapFileUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.ILinkHelper;
import org.eclipse.ui.part.FileEditorInput;
import org.talend.commons.exception.PersistenceException;
import org.talend.transform.views.utils.TransformRepositoryHelper;
import org.talend.transform.views.utils.TransformResourceUtil;

public class DsqlMapLinkHelper implements ILinkHelper {

  public DsqlMapLinkHelper() {
      super();
  }

	@Override
	public void activateEditor(IWorkbenchPage page, IStructuredSelection selection) {
		// Only a single selected element is linked; empty or multiple selections do nothing.
		if (selection == null || selection.size() != 1) {
			return;
		}
		final Object element = selection.getFirstElement();
        if (element instanceof IFile) {
            IFile file = (IFile) element;
            // Bring an already open editor to top only for DSQL Map
            if (DsqlMapFileUtils.isDsqlMap(file)) {
                // The editor is only looked up by its file input, so nothing is opened when no
                // editor is open for the file.
                IEditorPart editor = page.findEditor(new FileEditorInput(file));
                if (editor != null) {
                    page.bringToTop(editor);
                }
            }
        }
	}

	@Override
	public IStructuredSelection findSelection(IEditorInput editorInput) {
		if (editorInput instanceof IFileEditorInput) {
	        IFile file = ((IFileEditorInput) editorInput).getFile();

	        // Link with DSQL Map only
            if (DsqlMapFileUtils.isDsqlMap(file)) {
                final Editor editor = Editor.getOrCreateEditor();
                // Expand the navigator down to the DSQL Map resource
                CommonNavigator navigator = editor.getNavigator();
                if (null != navigator) {
                  try {
                    CommonViewer viewer = navigator.getCommonViewer();
                    // Expansion is a side effect: the file selection is still returned when
                    // expansion throws PersistenceException or when there is no navigator.
                    TransformRepositoryHelper.expandParent(viewer, file, TransformResourceUtil.getProject(file.getFullPath()));
                  } catch (PersistenceException pe) {
                    // Don't care
                  }
                }
                return new StructuredSelection(file);
            }
		}
	
		// Any other input, or a file that is not a DSQL map, gives null.
		return null;
	}

}
