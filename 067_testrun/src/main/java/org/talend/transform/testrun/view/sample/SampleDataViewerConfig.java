/*
 * Supplies the sample data viewer's popup menu. Each menu fill reads the view's currently selected
 * input sample file and, only when one exists, adds an action that jumps to its input element in
 * the map. No key bindings are configured here.
 */
package org.talend.transform.testrun.view.sample;

import org.eclipse.jface.action.IMenuManager;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.doc.viewer.multi.MultiDocViewerConfiguration;
import org.talend.transform.testrun.sample.InputSampleFile;
import org.talend.transform.testrun.view.GoToMapElementAction;
import org.talend.transform.testrun.view.TestRunView;

/**
 * Provides viewport configuration for the sample data viewer.
 * 
 *
 */
public class SampleDataViewerConfig implements MultiDocViewerConfiguration {

	/**
	 * Flag handed to GoToMapElementAction; true marks the path as an input element.
	 */
	private static final boolean INPUT = true; // an input element or sample data
	private TestRunView testRunView;
	
	public SampleDataViewerConfig(TestRunView testRunView) {
		this.testRunView = testRunView;
	}

	public boolean hasPopupMenu() {
		return true;
	}

	public void fillPopupMenu(IMenuManager manager) {
		// A null selection adds nothing, leaving the menu empty.
		InputSampleFile selectedSampleFile = testRunView.getSelectedSampleFile();
		if (selectedSampleFile != null) {
			manager.add(new GoToMapElementAction(testRunView, selectedSampleFile.getInputElemPath(), INPUT));
		}
	}

	public void configureKeyBindings(DocViewer viewer) {
		
	}

}
