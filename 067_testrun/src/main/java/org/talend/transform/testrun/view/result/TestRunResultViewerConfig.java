/*
 * Supplies the result viewer's popup menu and key bindings. Each menu fill reads the view's
 * currently selected output result and, only when one exists, adds an action that jumps to that
 * result's output element in the map. Key bindings come from the default configurer applied to the
 * given viewer.
 */
package org.talend.transform.testrun.view.result;

import org.eclipse.jface.action.IMenuManager;
import org.talend.transform.doc.viewer.DefaultDocViewerKeyBindingsConfigurer;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.doc.viewer.multi.MultiDocViewerConfiguration;
import org.talend.transform.testrun.result.TestRunOutputResult;
import org.talend.transform.testrun.view.GoToMapElementAction;
import org.talend.transform.testrun.view.TestRunView;

/**
 * Provides viewport configuration for the result viewer.
 * 
 */
public class TestRunResultViewerConfig implements MultiDocViewerConfiguration {

	/**
	 * Boolean flag handed to GoToMapElementAction; false marks the path as an output element,
	 * opposite to the input flag used by the sample data viewer.
	 */
	private static final boolean OUTPUT = false; // an output result
	private TestRunView testRunView;

	public TestRunResultViewerConfig(TestRunView testRunView) {
		this.testRunView = testRunView;
	}

	public boolean hasPopupMenu() {
		return true;
	}

	public void fillPopupMenu(IMenuManager manager) {
		// A null selection adds nothing, so the menu stays empty.
		TestRunOutputResult selectedOutputResult = testRunView.getSelectedOutputResult();
		if (selectedOutputResult != null) {
			manager.add(new GoToMapElementAction(testRunView, selectedOutputResult.getOutputElemPath(), OUTPUT));
		}
	}

	public void configureKeyBindings(DocViewer viewer) {
		new DefaultDocViewerKeyBindingsConfigurer(viewer).configure();
	}

}
