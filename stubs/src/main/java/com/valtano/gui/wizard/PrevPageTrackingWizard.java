// Stand-in for the host's wizard framework: a wizard that goes back to the page the user came from
package com.valtano.gui.wizard;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public abstract class PrevPageTrackingWizard extends Wizard implements IPageChangedListener {

    private final Map<IWizardPage, IWizardPage> _previousPages = new HashMap<>();

    private IWizardPage _currentPage;

    private boolean _canFinish = true;

    /** The selection the wizard's structure pages start from (set by the subclasses). */
    protected IStructuredSelection _selection;

    @Override
    public void pageChanged(PageChangedEvent event) {
        Object page = event.getSelectedPage();
        if (page instanceof IWizardPage) {
            if (_currentPage != null && !_previousPages.containsKey(page)) {
                _previousPages.put((IWizardPage) page, _currentPage);
            }
            _currentPage = (IWizardPage) page;
        }
    }

    @Override
    public IWizardPage getPreviousPage(IWizardPage page) {
        IWizardPage previous = _previousPages.get(page);
        return previous != null ? previous : super.getPreviousPage(page);
    }

    public void setCanFinish(boolean canFinish) {
        _canFinish = canFinish;
    }

    @Override
    public boolean canFinish() {
        return _canFinish && super.canFinish();
    }
}
