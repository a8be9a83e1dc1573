package org.talend.transform.testrun.view.result;

import org.eclipse.swt.graphics.Image;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.doc.viewer.VerticalRulerConfigurer;
import org.talend.transform.doc.viewer.multi.MultiDocViewerLabelProvider;
import org.talend.transform.testrun.result.TestRunOutputResult;
import org.talend.transform.testrun.view.TestRunDocStyleProvider;
import org.talend.transform.testrun.view.TestRunVerticalRulerConfigurer;

/**
 * Manages the label for the doc viewers parts (result tabs).
 *
 */
public class TestRunResultLabelProvider implements MultiDocViewerLabelProvider {

	/**
	 * @return the name of the specified {@link TestRunOutputResult output result}
	 */
	public String getLabel(Object doc) {
		// The tab label is the result name. The tooltip shows the element path, which is what
		// tells results with the same name apart.
		return ((TestRunOutputResult)doc).getName();
	}

	/**
	 * @return null
	 */
	public Image getImage(Object doc) {
		// Result tabs never show an icon.
		return null;
	}

	/**
	 * @return the output element path of the specified {@link TestRunOutputResult output result}
	 */
	public String getTooltipText(Object doc) {
		return ((TestRunOutputResult)doc).getOutputElemPath();
	}

	/**
	 * Returns the style provider to be used with the viewers for displaying the specified {@link TestRunOutputResult output result}.
	 * The style properties (colors, fonts, ...) are based on the content representation (XML, JSON, ...). 
	 * 
	 * @return the style provider to be used for displaying the specified output result
	 */
	public DocStyleProvider getStyleProvider(Object doc) {
		TestRunOutputResult outRes = (TestRunOutputResult)doc;
		// A new style provider is made per result, so each tab is styled from its own
		// representation.
		TestRunDocStyleProvider styleProvider = new TestRunDocStyleProvider();
		styleProvider.setRepresentation(outRes.getRepresentation());
		return styleProvider;
	}

	public VerticalRulerConfigurer getVerticalRulerConfigurer(Object doc) {
		// A new configurer is made for each doc.
		return new TestRunVerticalRulerConfigurer(true);
	}

	/**
	 * @return false as output results are not closable
	 */
	public boolean canClose(Object doc) {
		// Result tabs cannot be closed by the user. They follow the docs that the content provider
		// returns.
		return false;
	}

}
