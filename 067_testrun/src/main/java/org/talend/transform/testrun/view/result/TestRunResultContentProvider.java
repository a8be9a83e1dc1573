package org.talend.transform.testrun.view.result;

import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.multi.MultiDocViewerContentProvider;
import org.talend.transform.testrun.result.TestRunOutputResult;
import org.talend.transform.testrun.result.TestRunResult;
import org.talend.transform.testrun.result.TestRunResultContent;

/**
 * Provides a {@link TestRunResultContent doc content} for a given {@link TestRunOutputResult output result}.
 *
 */
public class TestRunResultContentProvider implements MultiDocViewerContentProvider {

	/**
	 * Returns the output results contained in the specified {@link TestRunResult}.
	 */
	public Object[] getDocs(Object input) {
		// Expects a TestRunResult; any other input fails the cast. The output results become the
		// viewer's tabs, in list order.
		return ((TestRunResult)input).getOutputResults().toArray();
	}

	/**
	 * Returns the output element path of the specified {@link TestRunOutputResult}.
	 * 
	 * @return the doc id (output element path)
	 */
	public String getDocId(Object doc) {
		// The output element path is the doc id, so it must be unique among the output results of
		// one TestRunResult.
		return ((TestRunOutputResult)doc).getOutputElemPath();
	}

	/**
	 * Returns a new doc content for the specified output result.
	 */
	public DocContent getDocContent(Object doc) {
		// Each call builds a new content object, so callers should not rely on getting the same
		// instance back for the same output result.
		TestRunOutputResult outRes = (TestRunOutputResult)doc;
		TestRunResultContent resultContent = new TestRunResultContent();
		resultContent.setResult(outRes);
		return resultContent;
	}

}
