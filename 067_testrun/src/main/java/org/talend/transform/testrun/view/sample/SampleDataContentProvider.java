package org.talend.transform.testrun.view.sample;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.multi.MultiDocViewerContentProvider;
import org.talend.transform.testrun.Messages;
import org.talend.transform.testrun.sample.InputSampleFile;
import org.talend.transform.testrun.sample.SampleData;
import org.talend.transform.testrun.sample.SampleDataException;
import org.talend.transform.testrun.sample.SampleFileContent;

/**
 * Provides a {@link SampleFileContent doc content} for a given {@link InputSampleFile sample file}.
 *
 */
public class SampleDataContentProvider implements MultiDocViewerContentProvider {

	/**
	 * Returns the sample files contained in the specified {@link SampleData}.
	 */
	public Object[] getDocs(Object input) {
		// Expects a SampleData; any other input fails the cast. There is one tab or dropdown item
		// per sample file, in list order.
		return ((SampleData)input).getInputSampleFiles().toArray();
	}

	/**
	 * Returns the input element path of the specified {@link InputSampleFile}.
	 * 
	 * @return the doc id (input element path)
	 */
	public String getDocId(Object doc) {
		// The input element path is the doc id, so it must be unique among the sample files of one
		// SampleData.
		return ((InputSampleFile)doc).getInputElemPath();
	}

	/**
	 * Returns a new doc content for the input sample file.
	 * If the sample file is valid, its content is loaded while a busy cursor is shown.
	 */
	public DocContent getDocContent(Object doc) {
		InputSampleFile sampleFile = (InputSampleFile)doc;
		SampleFileContent sampleFileContent = new SampleFileContent(sampleFile);
		
		// Invalid sample files are not loaded, but their content object is still returned so they
		// keep a tab.
		if (sampleFile.isValid()) {
			// open busy cursor
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
				@Override
				public void run() {
					// load sample file content
					loadSampleFileContent(sampleFileContent);
				}
			});
		}
		
		// Returned even when loading failed; the failure has already been reported in a dialog and
		// is not thrown to the viewer.
		return sampleFileContent;
	}

	protected void loadSampleFileContent(SampleFileContent sampleFileContent) {
		try {
			sampleFileContent.loadContent();
		} catch (SampleDataException e) {
			showError(e);
		}
	}

	protected void showError(SampleDataException exception) {
		MultiStatus multiStatus = new MultiStatus("org.talend.transform.testrun", IStatus.ERROR, exception.getMessage(), exception);
		// The child status carries the root cause message when there is one, so the dialog details
		// show the underlying error rather than the wrapper message.
		String message = "";
		if (exception.getCause() != null) {
			message = exception.getCause().getMessage();
		} else {
			message = exception.getMessage();
		}

		Status status = new Status(IStatus.ERROR, "org.talend.transform.testrun", message);
		multiStatus.add(status);

		// The dialog is parented to the active shell of the current display, so this must also run
		// on the UI thread.
		ErrorDialog.openError(
				Display.getCurrent().getActiveShell(),
				Messages.getMessage("SampleDataViewer.sampleFileError"),
				Messages.getMessage("SampleDataViewer.sampleFileLoadingFailed", exception.getFile().getName()),
				multiStatus);
	}
}
