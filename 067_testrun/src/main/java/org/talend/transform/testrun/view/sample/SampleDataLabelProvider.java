package org.talend.transform.testrun.view.sample;

import org.eclipse.swt.graphics.Image;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.doc.viewer.VerticalRulerConfigurer;
import org.talend.transform.doc.viewer.multi.MultiDocViewerLabelProvider;
import org.talend.transform.testrun.Messages;
import org.talend.transform.testrun.TestRunActivator;
import org.talend.transform.testrun.sample.InputSampleFile;
import org.talend.transform.testrun.view.TestRunDocStyleProvider;
import org.talend.transform.testrun.view.TestRunVerticalRulerConfigurer;

/**
 * Manages the label for the sample data viewer (one tab or dropdown item per sample file).
 * 
 */
public class SampleDataLabelProvider implements MultiDocViewerLabelProvider {

	/**
	 * @return the name of the specified sample file
	 */
	public String getLabel(Object doc) {
		// The label is the sample file name, and the tooltip gives the detail.
		return ((InputSampleFile)doc).getName();
	}

	/**
	 * Returns an error icon if the input has an associated exception (e.g. file not found exception, I/O exception).
	 * Else, returns a warning image when no sample file has been set, or null otherwise.
	 * 
	 * @return an error icon for sample files that have an associated exception, or a warning icon for sample files that
	 * have no file set,  or null when the sample file has a file with no exception 
	 */
	public Image getImage(Object doc) {
		InputSampleFile sampleFile = (InputSampleFile)doc;
		// A file exception is checked before a missing file, so a sample with both shows the error
		// icon. getTooltipText uses the same order so the icon and the tooltip agree.
		if (sampleFile.hasFileException()) {
			return TestRunActivator.getImage("org.talend.transform.testrun.images.error");
		} else if (!sampleFile.hasFile()) {
			return TestRunActivator.getImage("org.talend.transform.testrun.images.warning");
		}
		// A sample that has a file and no exception gets no icon.
		return null;
	}

	/**
	 * @return the exception message if the sample file has an associated exception, the path of the sample file if a
	 * file has been selected, or a message if no file has been selected.
	 */
	public String getTooltipText(Object doc) {
		InputSampleFile sampleFile = (InputSampleFile)doc;
		if (sampleFile.hasFileException()) {
			// The exception message takes priority over the file path, in the same order as
			// getImage.
			return sampleFile.getFileException().getMessage();
		} else if (!sampleFile.hasFile()) {
			return Messages.getMessage("SampleData.noFile", sampleFile.getName());
		} else {
			// Shows the file's full path from getFullPath() so that samples with the same name can
			// be told apart.
			return sampleFile.getFile().getFullPath().toString();
		}
	}

	/**
	 * Returns the style provider to be used with the viewers for displaying the specified {@link InputSampleFile sample file}.
	 * The style properties (colors, fonts, ...) are based on the content representation (XML, JSON, ...). 
	 * 
	 * @return the style provider to be used for displaying the specified sample file
	 */
	public DocStyleProvider getStyleProvider(Object doc) {
		InputSampleFile sampleFile = (InputSampleFile)doc;
		// A new style provider is made per sample file, so each tab is styled from its own
		// representation.
		TestRunDocStyleProvider styleProvider = new TestRunDocStyleProvider();
		styleProvider.setRepresentation(sampleFile.getRepresentation());
		return styleProvider;
	}

	public VerticalRulerConfigurer getVerticalRulerConfigurer(Object doc) {
		return new TestRunVerticalRulerConfigurer(true);
	}

	/**
	 * @return false as sample files are not closable
	 */
	public boolean canClose(Object doc) {
		// Sample tabs cannot be closed by the user; there is always one per sample file.
		return false;
	}

}
