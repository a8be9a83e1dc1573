// Stand-in for the host's results view: shows the execution status of a context (its items, one per line, with the element each names); a double click shows the element in its editor through the plug-in's results panel extension (com.valtano.transform.editor.resultsPanelExtension)
package com.valtano.transform.editor.results;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.talend.transform.runtime.common.CommonExecutionStatus;
import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.StatusItem;

public class ResultsView extends ViewPart {

    public static final String ID = "com.valtano.transform.resultsView";

    public static final String EXTENSION_POINT_ID = "com.valtano.transform.editor.resultsPanelExtension";

    private final Map<String, CommonExecutionStatus> _statuses = new HashMap<>();

    private final java.util.List<ResultsPanelExtension> _extensions = new ArrayList<>();

    /** The element of each line (null: none). */
    private final java.util.List<Object> _elements = new ArrayList<>();

    private ResultsPanelExtension _extension;

    private List _list;

    private IWorkbenchPart _part;

    @Override
    public void createPartControl(Composite parent) {
        _list = new List(parent, SWT.V_SCROLL | SWT.H_SCROLL);
        _list.addListener(SWT.DefaultSelection, e -> {
            int index = _list.getSelectionIndex();
            if (_extension != null && index >= 0 && _elements.get(index) != null) {
                _extension.showElementInEditor(_part, _elements.get(index));
            }
        });
        IExtensionRegistry registry = RegistryFactory.getRegistry();
        if (registry != null) {
            for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
                try {
                    _extensions.add((ResultsPanelExtension) element.createExecutableExtension("class"));
                } catch (CoreException e) {
                    // an extension that cannot be created is left out
                }
            }
        }
    }

    /**
     * Shows the results of the part.
     */
    public void show(IWorkbenchPart part) {
        _part = part;
        getSite().getPage().activate(this);
    }

    public IWorkbenchPart getPart() {
        return _part;
    }

    public CommonExecutionStatus getExecStatus(String contextId) {
        return _statuses.get(contextId);
    }

    public void setExecStatus(IWorkbenchPart part, String contextId, CommonExecutionStatus status) {
        _part = part;
        _statuses.put(contextId, status);
        _extension = null;
        for (ResultsPanelExtension extension : _extensions) {
            if (extension.isExecCtxPart(part) || (_extension == null && extension.isDefault())) {
                _extension = extension;
            }
        }
        if (_list != null && !_list.isDisposed()) {
            _list.removeAll();
            _elements.clear();
            if (status != null) {
                for (StatusItem item : status.getStatusItems()) {
                    Object element = null;
                    if (_extension != null) {
                        for (DescriptionItem descriptionItem : item.getDescriptionItems()) {
                            if (element == null && _extension.isElementReason(item, descriptionItem)) {
                                element = _extension.getElement(item, descriptionItem);
                            }
                        }
                    }
                    _list.add(element == null ? String.valueOf(item) : item + " [" + _extension.getElementLinkLabel(element) + "]");
                    _elements.add(element);
                }
            }
        }
    }

    @Override
    public void setFocus() {
        _list.setFocus();
    }
}
