/*
 * Push-button action that opens the test-run view for a DSQL map editor and then starts a run in
 * it. Opening is delegated to a held OpenDsqlTestRunViewAction, which is given the editor stored
 * by setEditorPart each time run is called.
 */
package org.talend.transform.dsql.map.editor.testrun.view;

import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IViewPart;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.dsql.map.editor.testrun.DsqlTestRunActivator;
import org.talend.transform.dsql.map.editor.testrun.Messages;
import org.talend.transform.testrun.view.TestRunView;

public class OpenAndExecuteTestRunViewAction extends UpdatableAction {

	private static final String LABEL = Messages.getMessage("DsqlTestRunAction.label");
	private static final String ID = "org.talend.transform.dsql.map.editor.testrun.view.OpenAndExecuteTestRunViewAction"; 

	private OpenDsqlTestRunViewAction actionOpenTestRun = new OpenDsqlTestRunViewAction();
	private DsqlMapEditorPart editorPart;
	
	public OpenAndExecuteTestRunViewAction() {
		super(LABEL, AS_PUSH_BUTTON);
	}
	
	public void setEditorPart(DsqlMapEditorPart editorPart) {
		this.editorPart = editorPart;
	}
	
	@Override
	public ImageDescriptor getImageDescriptor() {
		return DsqlTestRunActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.testrun.execute");
	}

	@Override
	public String getId() {
		return ID;
	}
	
	@Override
	public void run() {
		// open test run view
		actionOpenTestRun.setEditorPart(editorPart);
		// Opening comes first, because the view to execute is taken from the delegate's active
		// view afterwards.
		actionOpenTestRun.run();
		// execute test run
		IViewPart view = actionOpenTestRun.getActiveView();
		// The run starts only if the active view is a TestRunView that says it can execute.
		// Otherwise opening the view is the only effect.
		if (view instanceof TestRunView) {
			TestRunView testRunView = (TestRunView) view;
			if (testRunView != null && testRunView.canExecuteTestRun()) {
				testRunView.executeTestRun();
			}
		}
	}

}
