/*
 * Adds a toolbar button that opens the parameterized expression view for the active map editor.
 * The action is created in init before the superclass init runs, and its item is added after the
 * superclass's own toolbar items.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import com.valtano.transform.editor.AlwaysEnabledAllowedContributionItem;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.talend.transform.dsql.map.editor.AbstractDsqlMapEditorContributor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;

/**
 * The contributor adding the action opening the Parameterized Expression view to the tool bar of a {@link DsqlMapEditorPart}
 */
public class DsqlParamExprViewContributor extends AbstractDsqlMapEditorContributor {
    
	
	private ActionContributionItem actionOpenScriptCI;

	public DsqlParamExprViewContributor() {
		super(0);
	}

	@Override
	public void init(IActionBars bars, IWorkbenchPage page) {
		OpenDsqlParamExprViewAction openDsqlParamExprViewAction = new OpenDsqlParamExprViewAction() {
			@Override
			public void run() {
				// The editor is looked up when the button is pressed, so the view opens for
				// whichever editor is active then; the cast fails if that editor is not a map
				// editor part.
				setEditorPart((DsqlMapEditorPart) DsqlParamExprViewContributor.this.getPage().getActiveEditor()); 
				super.run();
			}
		};
		actionOpenScriptCI = new AlwaysEnabledAllowedContributionItem(openDsqlParamExprViewAction);
		// Shows the label text next to the icon on the toolbar.
		actionOpenScriptCI.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		super.init(bars, page);
	}

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		super.contributeToToolBar(toolBarManager);
		toolBarManager.add(actionOpenScriptCI);
	}
	
	
}
