// Stand-in for the host's wizard framework: a page that selects a main node of a type (a structure, a map) among those of the host runtime
package com.valtano.gui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;

public class NodePage extends WizardPage {

    private final BaseTypeNode _type;

    private IStructuredSelection _selection;

    private IPageValidator _validator;

    private IWizardImageHolder _wizardImageHolder;

    private String _filterReposType;

    private BaseNode _selectedNode;

    private String _resourceLabel;

    public NodePage(BaseTypeNode type, int style, IStructuredSelection selection) {
        super(type == null ? "node" : type.getName());
        _type = type;
        _selection = selection;
    }

    public void setSelection(IStructuredSelection selection) {
        _selection = selection;
    }

    public void setValidator(IPageValidator validator) {
        _validator = validator;
    }

    public void setWizardImageHolder(IWizardImageHolder wizardImageHolder) {
        _wizardImageHolder = wizardImageHolder;
    }

    /**
     * Only nodes under the repository folder (for example "Structures") are offered.
     */
    public void setFilterReposType(String reposType, boolean includeSubTypes) {
        _filterReposType = reposType;
    }

    /** The label shown above the list of nodes. */
    public void setResourceLabel(String resourceLabel) {
        _resourceLabel = resourceLabel;
    }

    public BaseNode getSelectedNode() {
        return _selectedNode;
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        if (_wizardImageHolder != null) {
            _wizardImageHolder.addCurrentPanel(composite);
        }
        if (_resourceLabel != null) {
            new Label(composite, SWT.NONE).setText(_resourceLabel);
        }
        ListViewer viewer = new ListViewer(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((BaseMainNode) element).getIdentifyingPath();
            }
        });
        viewer.setInput(nodes());
        viewer.addSelectionChangedListener(e -> {
            _selectedNode = (BaseNode) ((IStructuredSelection) e.getSelection()).getFirstElement();
            setPageComplete(validatePage());
        });
        if (_selection != null && _selection.getFirstElement() instanceof BaseMainNode) {
            _selectedNode = (BaseNode) _selection.getFirstElement();
        }
        setControl(composite);
        setPageComplete(validatePage());
    }

    private List<BaseMainNode> nodes() {
        List<BaseMainNode> res = new ArrayList<>();
        for (BaseMainNode node : AppRuntimeImpl.getDefault().getMainNodes()) {
            if ((_type == null || node.getBaseTypeNode() == _type) && (_filterReposType == null
                    || node.getIdentifyingPath().startsWith(_filterReposType + "/"))) {
                res.add(node);
            }
        }
        return res;
    }

    protected boolean validatePage() {
        if (_validator != null && !_validator.validate(_selectedNode)) {
            setErrorMessage(_selectedNode == null ? null : _validator.getErrorMessage());
            return false;
        }
        setErrorMessage(null);
        return _selectedNode != null;
    }
}
