// Stand-in for the host's results view: shows the execution status of a context (its items, one per line)
package com.valtano.transform.editor.results;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.talend.transform.runtime.common.CommonExecutionStatus;
import org.talend.transform.runtime.common.StatusItem;

public class ResultsView extends ViewPart {

    public static final String ID = "com.valtano.transform.resultsView";

    private final Map<String, CommonExecutionStatus> _statuses = new HashMap<>();

    private List _list;

    private IWorkbenchPart _part;

    @Override
    public void createPartControl(Composite parent) {
        _list = new List(parent, SWT.V_SCROLL | SWT.H_SCROLL);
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
        if (_list != null && !_list.isDisposed()) {
            _list.removeAll();
            if (status != null) {
                for (StatusItem item : status.getStatusItems()) {
                    _list.add(String.valueOf(item));
                }
            }
        }
    }

    @Override
    public void setFocus() {
        _list.setFocus();
    }
}
