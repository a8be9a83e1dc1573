package org.talend.transform.testrun.extension;

import org.eclipse.ui.IEditorPart;
import org.talend.transform.testrun.context.TestRunContext;

/**
 * Extension point to customize the testRunContext used for a test run. Multiple
 * implementations of the extension point are supported by mapping them on an editor ID.
 */
public interface TestRunExtension {

	/**
	 * Must be unique across contributions. The manager fails to load when two extensions report
	 * the same ID.
	 */
	public String getEditorId();

	public TestRunContext getTestRunContext(IEditorPart editorPart);

}
