/*
 * Opens, refreshes and hides the workbench results view for a DSQL execution status.
 * showExecStatus and hideExecStatus each wrap their work in a Runnable handed to
 * ThreadUtils.runSyncOrAsync; the Runnable calls openResultsViewAndDislayExecStatus or
 * hideResultsView. Those two methods can also be called directly. All of them look up the view by
 * the same id string in the active page of the active workbench window. The status is stored in
 * that view under EXEC_STATUS_CTX_ID.
 */
package org.talend.transform.dsql.map.editor.view.results;

import com.valtano.gui.eclipse.ThreadUtils;
import com.valtano.transform.editor.results.ResultsView;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.runtime.common.CommonExecutionStatus;

public class DsqlResultsPanelUtils {

    /**
     * Key for the status slot in the results view; reads and writes of the status both use it, so
     * they must match.
     */
    public static final String EXEC_STATUS_CTX_ID = "com.valtano.transform.DsqlExecStatusContext";

    public static void showExecStatus(final IWorkbenchPart part, final CommonExecutionStatus executionStatus,
            final boolean forceFocus) {

        ThreadUtils.runSyncOrAsync(new Runnable() {
            @Override
            public void run() {
                openResultsViewAndDislayExecStatus(part, executionStatus, forceFocus);
            }
        });
    }

    public static void openResultsViewAndDislayExecStatus(IWorkbenchPart part, CommonExecutionStatus executionStatus,
            boolean forceFocus) {

        ResultsView resultsView = null;
        // VIEW_ACTIVATE gives the view focus, while VIEW_VISIBLE only brings it to the front
        // without activating it.
        int viewOption = (forceFocus ? IWorkbenchPage.VIEW_ACTIVATE : IWorkbenchPage.VIEW_VISIBLE);
        try {
            resultsView = (ResultsView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .showView("com.valtano.transform.resultsView", null, viewOption);
        } catch (PartInitException e) {
            // The method declares no checked exceptions, so the PartInitException is rethrown as
            // the unchecked editor exception with a localized message naming the view id.
            throw new DsqlMapEditorException(
                    Messages.getMessage("DsqlMapEditorView.openViewFailed", "com.valtano.transform.resultsView"));
        }

        if (resultsView != null) {
            // Force the part to be visible.
            resultsView.show(part);

            // Compares by reference, so setExecStatus runs only when the view holds a different
            // status object; calling again with the same instance only re-shows the part.
            if (resultsView.getExecStatus(EXEC_STATUS_CTX_ID) != executionStatus) {
                resultsView.setExecStatus(part, EXEC_STATUS_CTX_ID, executionStatus);
            }
        }
    }

    public static void hideExecStatus() {

        ThreadUtils.runSyncOrAsync(new Runnable() {
            @Override
            public void run() {
                hideResultsView();
            }
        });
    }

    public static void hideResultsView() {

        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // With no active page there is nothing to hide, so the call does nothing.
        if (page != null) {
            ResultsView view = (ResultsView) page.findView("com.valtano.transform.resultsView");
            if (view != null) {
                page.hideView(view);
            }
        }
    }
}
