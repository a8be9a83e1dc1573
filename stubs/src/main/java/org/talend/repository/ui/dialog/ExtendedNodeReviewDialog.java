// Stand-in for the host studio's ExtendedNodeReviewDialog (org.talend.repository.ui.dialog): a dialog to pick an
// element of the repository tree, with a name filter; subclasses filter by text and type and tell which selection
// is valid.
package org.talend.repository.ui.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.viewer.ui.provider.RepoCommonViewerProvider;

public class ExtendedNodeReviewDialog extends Dialog {

    protected final ERepositoryObjectType rootType;

    protected final List<ERepositoryObjectType> typesToShow = new ArrayList<>();

    protected RepoCommonViewerProvider provider = new RepoCommonViewerProvider();

    protected TreeViewer treeViewer;

    protected Object result;

    private Text filterText;

    public ExtendedNodeReviewDialog(Shell parentShell, ERepositoryObjectType rootType, ERepositoryObjectType typeToShow) {
        super(parentShell);
        this.rootType = rootType;
        if (typeToShow != null) {
            typesToShow.add(typeToShow);
        }
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public ExtendedNodeReviewDialog(Shell parentShell, ERepositoryObjectType rootType,
            List<ERepositoryObjectType> typesToShow) {
        super(parentShell);
        this.rootType = rootType;
        if (typesToShow != null) {
            this.typesToShow.addAll(typesToShow);
        }
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout());
        filterText = new Text(area, SWT.BORDER | SWT.SEARCH);
        filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        treeViewer = provider.createViewer(area);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 400;
        data.heightHint = 400;
        treeViewer.getControl().setLayoutData(data);
        treeViewer.addFilter(new ViewerFilter() {

            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                return filterByType(viewer, parentElement, element)
                        && filterByText(viewer, parentElement, element, filterText.getText());
            }
        });
        filterText.addModifyListener(e -> treeViewer.refresh());
        treeViewer.addSelectionChangedListener(e -> {
            if (getButton(IDialogConstants.OK_ID) != null) {
                getButton(IDialogConstants.OK_ID).setEnabled(isValidSelection(e));
            }
        });
        return area;
    }

    protected boolean filterByText(Viewer viewer, Object parentElement, Object element, String text) {
        return true;
    }

    protected boolean filterByType(Viewer viewer, Object parentElement, Object element) {
        return true;
    }

    protected boolean isValidSelection(SelectionChangedEvent event) {
        return !event.getSelection().isEmpty();
    }

    public Object getResult() {
        return result;
    }
}
