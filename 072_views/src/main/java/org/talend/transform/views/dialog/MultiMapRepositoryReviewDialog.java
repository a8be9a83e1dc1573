/*
 * Extends the single-map dialog so several map files can be picked at once. The constructors
 * resolve the given paths to files in selectedResources and pass null as the single path, so the
 * parent skips its own preselection. createContents then selects all of those files, and a
 * Deselect button clears the tree selection. okPressed copies the final tree selection back into
 * the set, which getSelectedResources exposes read-only.
 */
package org.talend.transform.views.dialog;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.transform.views.Messages;

public class MultiMapRepositoryReviewDialog extends MapRepositoryReviewDialog {

    /**
     * Being a set, it keeps a file once even when several paths resolve to it. It holds the
     * initial selection until OK and the chosen files afterwards.
     */
    private Set<IFile> selectedResources = new HashSet<IFile>();

    public MultiMapRepositoryReviewDialog(Shell parentShell, ERepositoryObjectType rootType,
            ERepositoryObjectType typeToShow, String[] paramPaths) {
        super(parentShell, rootType, typeToShow, null);
        if (paramPaths != null) {
            initSelectedResources(paramPaths);
        }
    }

    public MultiMapRepositoryReviewDialog(Shell parentShell, ERepositoryObjectType rootType,
            List<ERepositoryObjectType> typesToShow, String[] paramPaths) {
        super(parentShell, rootType, typesToShow, null);
        if (paramPaths != null) {
            initSelectedResources(paramPaths);
        }

    }

    /**
     * Paths that findResource cannot resolve are skipped without notice.
     */
    protected void initSelectedResources(String[] paths) {
        for (String path : paths) {
            IFile resource = findResource(path);
            if (resource != null) {
                selectedResources.add(resource);
            }
        }
    }

    @Override
    protected Control createContents(Composite parent) {
        Control control = super.createContents(parent);

        // Runs after the parent's createContents has expanded four levels; reveal true scrolls to
        // the selected files.
        treeViewer.setSelection(new StructuredSelection(selectedResources.toArray()), true);

        return control;
    }

    protected void clearSelection() {
        treeViewer.setSelection(new StructuredSelection());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        Button deselectAllButton = new Button(container, SWT.PUSH);
        deselectAllButton.setText(Messages.UnselectAllMaps_button_label);
        deselectAllButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        deselectAllButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                clearSelection();
            }
        });

        return container;
    }

    @Override
    protected void okPressed() {
        IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();

        // Clearing first drops files that were deselected in the tree; super.okPressed then also
        // stores the first element as the single result.
        selectedResources.clear();
        selectedResources.addAll(selection.toList());
        super.okPressed();
    }

    @Override
    protected boolean isValidSelection(SelectionChangedEvent event) {
        // Any selection is accepted, including an empty one or several items.
        return true;
    }

    public Collection<IFile> getSelectedResources() {
        return Collections.unmodifiableCollection(selectedResources);
    }

}
