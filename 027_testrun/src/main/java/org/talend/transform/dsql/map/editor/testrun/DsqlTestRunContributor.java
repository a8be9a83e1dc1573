/*
 * Adds one toolbar button to the DSQL map editor that opens the test-run view and executes a test
 * run. The action is built in init, and contributeToToolBar adds it after the superclass items.
 * When clicked, the action takes the page's active editor, so it acts on whichever DSQL map editor
 * is current.
 */
package org.talend.transform.dsql.map.editor.testrun;

import com.valtano.transform.editor.AlwaysEnabledAllowedContributionItem;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.talend.transform.dsql.map.editor.AbstractDsqlMapEditorContributor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.dsql.map.editor.testrun.view.OpenAndExecuteTestRunViewAction;

/**
 * Contribute Actions to the DSQL Map Editor
 *
 */
public class DsqlTestRunContributor extends AbstractDsqlMapEditorContributor {

	/**
	 * Created in init, so init must run before contributeToToolBar adds it.
	 */
	private ActionContributionItem actionTestRunCI;

	public DsqlTestRunContributor() {
        super(1);
    }
	
	@Override
	public void init(final IActionBars bars, final IWorkbenchPage page) {

		/*
		 * This is important to make the actions operate on the 'current' editor
		 * instance, which is not the same instance registered with the
		 * constructor.
		 */
		OpenAndExecuteTestRunViewAction actionShowAndExecuteTestOutput = new OpenAndExecuteTestRunViewAction() {
			@Override
			public void run() {
				// The cast assumes the page's active editor is a DSQL map editor when the button
				// is pressed.
				setEditorPart((DsqlMapEditorPart) DsqlTestRunContributor.this.getPage().getActiveEditor());
				super.run();
			}
		};
		actionTestRunCI = new AlwaysEnabledAllowedContributionItem(actionShowAndExecuteTestOutput);
		// The button is shown as text.
		actionTestRunCI.setMode(ActionContributionItem.MODE_FORCE_TEXT);

        // The superclass init runs after the contribution item exists.
        super.init(bars, page);
	}
	
	@Override
	public void contributeToToolBar(final IToolBarManager toolBarManager) {

		super.contributeToToolBar(toolBarManager);

		// The test-run button comes after whatever the superclass put on the toolbar.
		toolBarManager.add(this.actionTestRunCI);
	}


}
