/*
 * Starts a test run for one map element. The action is enabled only for a non-null, visible
 * element that requires fragments. run opens or activates the test run view and starts a run there
 * with the element's TDM path and its DSQL map element path.
 */
package org.talend.transform.dsql.map.editor.actions;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.testrun.view.TestRunView;

/**
 * Test run single elem action in the DSQL Map Editor
 * 
 */
public class TestRunSingleElemAction extends DsqlMapEditorAction {

	public static final String LABEL 	= Messages.getMessage("DsqlMapEditorAction.testRunSingleElem");
	public static final String TOOLTIP 	= Messages.getMessage("DsqlMapEditorAction.testRunSingleElemTooltip");

	private DSQLMapElem mapElement;

	/**
	 * Constructor
	 * 
	 * @param editor
	 *            : DSQL map editor
	 * @param element
	 *            : DSQL map element
	 */
	public TestRunSingleElemAction(DsqlMapEditorApi editor, DSQLMapElem element) {
		super(LABEL, AS_PUSH_BUTTON, editor);
		this.mapElement = element;
		// The null check comes first so that the other two tests never see a null element.
		setEnabled(mapElement != null 
	            && !mapElement.isInvisible()
	            && DSQLMapModelUtils.checkIfRequiresFragments(mapElement));
		setToolTipText(TOOLTIP);
	}

	@Override
	public void run() {
		// Guards run against a null element, independently of the enabled state.
		if (mapElement == null) {
			return;
		}
		TestRunView testRunView = getTestRunView();
		String dsqlMapElemPath = DSQLMapModelUtils.getDsqlMapElemPath(mapElement);
		testRunView.executeTestRun(DSQLMapModelUtils.getTdmPath(mapElement, true), dsqlMapElemPath);
	}

	private TestRunView getTestRunView() {
		try {
			// showView with a null secondary id and VIEW_ACTIVATE returns the open view or creates
			// it, then activates it. The result is cast, so the id must name a TestRunView.
			return (TestRunView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(getViewId(), null, IWorkbenchPage.VIEW_ACTIVATE);
		} catch (PartInitException e) {
			throw new DsqlMapEditorException(Messages.getMessage("DsqlMapEditorView.openViewFailed", getViewId()));
		}
	}

	private String getViewId() {
		return "org.talend.transform.testrun.view.TestRunView";
	}
	
    @Override
    protected String getToolTipLabel() {
        return TOOLTIP;
    }
}
