/*
 * Navigator action provider that builds the transform view's right-click menu. init creates every
 * action once and keeps them in an ordered list. Each time the menu opens, fillContextMenu
 * re-initialises every action with the current viewer and selection and adds only the enabled
 * ones, so each action's own init decides whether it appears. Some entries are looked up by id
 * from ICoreUIService and are left out silently when that service or action is unavailable. Copy
 * and paste share one Clipboard, which dispose releases.
 */
package org.talend.transform.views.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.talend.commons.ui.swt.actions.ITreeContextualAction;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.service.ICoreUIService;

public class TransformActionProvider extends CommonActionProvider {

    /**
     * Insertion order here is the order the entries appear in the menu.
     */
    List<ITreeContextualAction> transformActionList = new ArrayList<ITreeContextualAction>();

    private Clipboard clipboard;

    @Override
    public void init(ICommonActionExtensionSite aSite) {
        super.init(aSite);
        makeActions();
    }

    private void makeActions() {
        ICommonViewerWorkbenchSite navWorkSite = (ICommonViewerWorkbenchSite) getActionSite().getViewSite();
        DeleteAction delete = null;
        CopyAction copy = null;
        PasteAction paste = null;
        // The favourite action is placed first and is left out entirely in the mapper perspective.
        if (!RepositoryManagerHelper.isMapperPerspective()) {
            addRepositoryContextualsAction("org.talend.designer.core.ui.action.SetAsFavoriteAction");
        }
        delete = new DeleteAction();
        // One Clipboard on the view's display is given to both copy and paste, so paste reads what
        // copy stored.
        clipboard = new Clipboard(getActionSite().getViewSite().getShell().getDisplay());
        copy = new CopyAction(clipboard);
        paste = new PasteAction(clipboard);
        ExportItemAction export = new ExportItemAction();
        PropertiesAction props = new PropertiesAction();
        // Export receives the workbench part of the view site that hosts this provider.
        export.setWorkbenchPart(navWorkSite.getSite().getPart());

        TransformLockAction lock = new TransformLockAction();
        TransformUnLockAction unlock = new TransformUnLockAction();
        CreateFolderAction createFolder = new CreateFolderAction();
        CreateFileAction createFile = new CreateFileAction();
        RenameAction rename = new RenameAction();
        DuplicationAction dupli = new DuplicationAction();
        ImportReferenceProject importReference = new ImportReferenceProject();
        RefreshAction refresh = new RefreshAction();

        transformActionList.add(createFile);
        transformActionList.add(createFolder);
        transformActionList.add(rename);
        transformActionList.add(dupli);
        transformActionList.add(delete);
        transformActionList.add(importReference);
        transformActionList.add(copy);
        transformActionList.add(paste);

        // These service-provided actions land between paste and export; when the service is
        // missing they are skipped and the remaining order stays intact.
        addRepositoryContextualsAction("org.talend.repository.items.importexport.ui.actions.ImportItemsAction");
        addRepositoryContextualsAction("org.talend.repository.datalineage.ImpactAnalysisAction");

        transformActionList.add(export);

        transformActionList.add(lock);
        transformActionList.add(unlock);
        transformActionList.add(props);

        transformActionList.add(refresh);

    }

    /**
     * used to add new contextual action for repository tree viewer
     */
    private void addRepositoryContextualsAction(String id) {
        // Any exception during lookup is swallowed, so a failing service only means the entry is
        // missing from the menu.
        try {
            if (GlobalServiceRegister.getDefault().isServiceRegistered(ICoreUIService.class)) {
                ICoreUIService coreService = (ICoreUIService) GlobalServiceRegister.getDefault().getService(
                        ICoreUIService.class);
                if (coreService != null) {
                    ITreeContextualAction action = coreService.getActionById(id);
                    if (action != null) {
                        transformActionList.add(action);
                    }
                }
            }
        } catch (Exception e) {
            // nothing
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.navigator.CommonActionProvider#fillContextMenu(org.eclipse.jface.action.IMenuManager)
     */
    @Override
    public void fillContextMenu(IMenuManager manager) {
        TreeViewer structuredViewer = (TreeViewer) getActionSite().getStructuredViewer();
        IStructuredSelection sel = (IStructuredSelection) getContext().getSelection();

        // Every action is re-initialised on every menu opening before isEnabled is read, so
        // selection state stored by an earlier opening is replaced each time.
        for (ITreeContextualAction action : transformActionList) {
            action.init(structuredViewer, sel);
            if (action.isEnabled()) {
                manager.add(action);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.navigator.CommonActionProvider#fillActionBars(org.eclipse.ui.IActionBars)
     */
    @Override
    public void fillActionBars(IActionBars actionBars) {
        super.fillActionBars(actionBars);
    };

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.navigator.CommonActionProvider#dispose()
     */
    @Override
    public void dispose() {
        super.dispose();
        clipboard.dispose();
    }

}
