/*
 * Shows a repository tree in a dialog from which one map file is picked. The constructors record
 * the types to show and an optional starting path. createContents expands the tree, finds the file
 * for that path, expands its parents and selects it. While the dialog is open, filterByType and
 * filterByText decide which elements appear, and isValidSelection enables OK only for a single
 * file. okPressed stores the first selected element as the result before closing.
 */
package org.talend.transform.views.dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.dialog.ExtendedNodeReviewDialog;
import org.talend.repository.viewer.ui.provider.RepoCommonViewerProvider;
import org.talend.transform.views.utils.TransformRepositoryHelper;
import org.talend.transform.views.utils.TransformResourceUtil;

public class MapRepositoryReviewDialog extends ExtendedNodeReviewDialog {

    private static final String VIEW_ID = "org.talend.repository.nodeReviewDialog";

    /**
     * Path of the map to preselect when the tree is built; null skips the preselection.
     */
    private String paramPath;

    public MapRepositoryReviewDialog(Shell parentShell, ERepositoryObjectType rootType, ERepositoryObjectType typeToShow,
            String paramPath) {
        super(parentShell, rootType, typeToShow);

        this.paramPath = paramPath;
        provider.setViewId(VIEW_ID);
    }

    /**
     * A null list leaves typesToShow empty. Unlike the single-type constructor, this one replaces
     * the provider with a new RepoCommonViewerProvider before setting the view id.
     */
    public MapRepositoryReviewDialog(Shell parentShell, ERepositoryObjectType rootType,
            List<ERepositoryObjectType> typesToShow, String paramPath) {
        super(parentShell, rootType, typesToShow);

        /*
         * Add the parent types (recursively) so that they show in the tree.
         */
        this.typesToShow.clear();
        if (typesToShow != null) {
            this.typesToShow.addAll(typesToShow);
        }
        this.typesToShow.addAll(getParentTypes(this.typesToShow));

        this.paramPath = paramPath;
        provider = new RepoCommonViewerProvider();
        provider.setViewId(VIEW_ID);
    }

    /**
     * Walks parent types depth first: for a type T whose parent is P, whose own parent is G, the
     * result is [P, G]. Recursion ends at types with an empty parent array. Duplicates are not
     * removed, so shared ancestors appear more than once; filterByType only tests membership, so
     * repeats do not change what is shown.
     */
    private List<ERepositoryObjectType> getParentTypes(List<ERepositoryObjectType> typesToShow) {
        List<ERepositoryObjectType> parentTypes = new ArrayList<ERepositoryObjectType>();
        for (ERepositoryObjectType type : typesToShow) {
            if (type.getParentTypesArray().length == 0) {
                continue;
            }
            for (ERepositoryObjectType parentType : type.getParentTypesArray()) {
                parentTypes.add(parentType);
            }
            parentTypes.addAll(getParentTypes(Arrays.asList(type.getParentTypesArray())));
        }
        return parentTypes;
    }

    protected IFile findResource(String mapPath) {

        // Find the map
        return TransformResourceUtil.getMapIFile(mapPath);
    }

    /**
     * Expands the tree down to the file's parents within its project. A PersistenceException while
     * resolving the project is swallowed and leaves the tree unexpanded, though createContents
     * still tries to select the file.
     */
    protected void revealResource(IFile resource, TreeViewer treeViewer) {

        Project project = null;
        try {
            project = TransformResourceUtil.getProject(resource.getFullPath());
        } catch (PersistenceException e) {
            // ignore
        }

        if (project != null) {
            TransformRepositoryHelper.expandParent(treeViewer, resource, project);
        }

    }

    @Override
    protected Control createContents(Composite parent) {
        Control control = super.createContents(parent);
        // Opens the first four levels whether or not a path is given.
        treeViewer.expandToLevel(4);

        // Select the path which is sent in as a parm

        if (paramPath != null) {
            IFile resource = findResource(paramPath);
            if (resource != null) {
                // Parents are expanded first so the file has a tree item to select; setSelection
                // with reveal true then scrolls to it.
                revealResource(resource, treeViewer);
                treeViewer.setSelection(new StructuredSelection(resource), true);
            }
        }

        return control;
    }

    @Override
    protected void okPressed() {
        IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();

        Object obj = selection.getFirstElement();
        // Only the first selected element is kept; with an empty selection the result becomes
        // null.
        this.result = obj;
        super.okPressed();
    }

    // Filters the items in the resource repository by user input
    protected boolean filterByText(Viewer viewer, Object parentElement, Object element, String text) {
        if (text != null && !text.equals("")) {
            if (element instanceof IFile) {
                String name = ((IFile) element).getName();
                if (name != null) {
                    // The filter text is a regular expression that must match the whole name:
                    // "ord.*" matches "order.xml", "ord" does not. Non-files and empty text always
                    // pass.
                    // Text that is not a valid expression is compared literally with the name.
                    try {
                        return name.matches(text);
                    } catch (PatternSyntaxException e) {
                        return name.equals(text);
                    }
                }
            }
        }
        return true;
    }

    protected boolean isValidSelection(SelectionChangedEvent event) {
        boolean highlightOKButton = true;

        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        // OK is enabled only for exactly one selected IFile; folders, repository nodes, several
        // items or an empty selection disable it.
        if (selection == null || selection.size() != 1 || !(selection.getFirstElement() instanceof IFile)) {
            highlightOKButton = false;
        } else {
            highlightOKButton = true;
        }

        return highlightOKButton;
    }

    /**
     * Decides visibility by element kind. Resources are judged by the type TransformResourceUtil
     * derives for them, repository nodes by their CONTENT_TYPE property, and referenced-project
     * nodes also pass. ProjectRepositoryNode elements pass unconditionally. Everything else is
     * hidden, including resources whose type is not in typesToShow.
     */
    protected boolean filterByType(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof IResource) {
            ERepositoryObjectType type = TransformResourceUtil.getType((IResource) element);
            if (typesToShow.contains(type)) {
                return true;
            }
        } else if (element instanceof RepositoryNode) {
            ERepositoryObjectType type = (ERepositoryObjectType) ((RepositoryNode) element)
                    .getProperties(IRepositoryNode.EProperties.CONTENT_TYPE);
            if (typesToShow.contains(type) || ERepositoryObjectType.REFERENCED_PROJECTS == type) {
                return true;
            }
        } else if (element instanceof ProjectRepositoryNode) {
            return true;
        }
        return false;
    }
}
