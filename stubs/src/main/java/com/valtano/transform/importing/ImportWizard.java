// Stand-in for the host's structure importers: the wizard that imports a structure (a page choosing the structure's name in the project, then the importer's pages)
package com.valtano.transform.importing;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

import com.valtano.base.BaseNode;
import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.struct.StructNode;

public class ImportWizard extends Wizard implements IImportWizard {

    private final boolean _embedded;

    private IStructuredSelection _selection;

    private IWizardImageHolder _wizardImageHolder;

    private IPageNavigator _pageNavigator;

    private WizardNewFileCreationPage _importSelectPage;

    private BaseNode _selectedNode;

    /**
     * Embedded, the wizard runs as a sub-wizard of another one.
     */
    public ImportWizard(boolean embedded) {
        _embedded = embedded;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        _selection = selection;
    }

    public void setWizardImageHolder(IWizardImageHolder wizardImageHolder) {
        _wizardImageHolder = wizardImageHolder;
    }

    public IWizardImageHolder getWizardImageHolder() {
        return _wizardImageHolder;
    }

    public void setPageNavigator(IPageNavigator pageNavigator) {
        _pageNavigator = pageNavigator;
    }

    @Override
    public void addPages() {
        if (getPageCount() == 0) {
            addImportSelectPage();
        }
    }

    public void addImportSelectPage() {
        _importSelectPage = new WizardNewFileCreationPage("importSelect", _selection);
        _importSelectPage.setTitle("Import a structure");
        addPage(_importSelectPage);
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        IWizardPage next = super.getNextPage(page);
        return next == null && _embedded && _pageNavigator != null ? _pageNavigator.getNextPage(this) : next;
    }

    /**
     * The importer of the wizard; none in the plain import wizard.
     */
    public Importer getImporter() {
        return null;
    }

    /**
     * The structure imported.
     */
    public BaseNode getSelectedNode() {
        return _selectedNode;
    }

    @Override
    public boolean performFinish() {
        if (_importSelectPage == null) {
            return true;
        }
        String path = _importSelectPage.getContainerFullPath().append(_importSelectPage.getFileName()).toString();
        Editor editor = Editor.getOrCreateEditor();
        StructNode struct = (StructNode) editor.getRuntime().createMainNode(editor.getRuntime().getType(StructNode.TYPE), path);
        Importer importer = getImporter();
        if (importer != null) {
            importer.setImportReposNode(struct);
            importer.doImport();
        }
        _selectedNode = struct;
        return true;
    }
}
