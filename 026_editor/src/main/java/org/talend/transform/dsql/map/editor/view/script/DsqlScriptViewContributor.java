/*
 * Adds a toolbar button to the DSQL Map editor that opens the DSQL script view. init builds an
 * action whose run first reads the page's current active editor, casts it to DsqlMapEditorPart and
 * hands it to the action, so the view opens for whichever map editor is active at click time. The
 * item is built before delegating to the superclass, and contributeToToolBar appends it after the
 * inherited toolbar entries.
 */
package org.talend.transform.dsql.map.editor.view.script;

import com.valtano.transform.editor.AlwaysEnabledAllowedContributionItem;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.talend.transform.dsql.map.editor.AbstractDsqlMapEditorContributor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;

/**
 * This class will contribute the {@link DsqlScriptView} opening to the tool bar of the Map editor part.
 */
public class DsqlScriptViewContributor extends AbstractDsqlMapEditorContributor {

    /**
     * Toolbar item wrapping the open-script action; set in init and read by contributeToToolBar,
     * so it is null until init has run.
     */
    private ActionContributionItem actionOpenScriptCI;

    public DsqlScriptViewContributor() {
        super(0);
    }

    @Override
    public void init(IActionBars bars, IWorkbenchPage page) {
        OpenDsqlScriptViewAction actionOpenScriptView = new OpenDsqlScriptViewAction() {

            @Override
            public void run() {
                // The editor is looked up on every click rather than once in init, so a single
                // contributor serves whichever map editor is currently active.
                setEditorPart((DsqlMapEditorPart) DsqlScriptViewContributor.this.getPage().getActiveEditor());
                super.run();
            }

        };
        actionOpenScriptCI = new AlwaysEnabledAllowedContributionItem(actionOpenScriptView);
        // Forces the label text to show next to the image on the toolbar button.
        actionOpenScriptCI.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        // The item is created before this call, so it already exists if the superclass contributes
        // the toolbar while initialising.
        super.init(bars, page);
    }

    @Override
    public void contributeToToolBar(IToolBarManager toolBarManager) {
        super.contributeToToolBar(toolBarManager);
        toolBarManager.add(actionOpenScriptCI);
    }

}
