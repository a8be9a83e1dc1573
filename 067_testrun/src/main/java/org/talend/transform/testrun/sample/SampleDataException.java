package org.talend.transform.testrun.sample;

import org.eclipse.core.resources.IFile;

/**
 * A runtime exception associated to a file used to contribute the source data of a test run
 */
public class SampleDataException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The sample file the failure belongs to, so callers can point to the input that could not be
	 * read.
	 */
	private IFile file;

	public SampleDataException(IFile file) {
		super();
		this.file = file;
	}

	public SampleDataException(IFile file, String message, Throwable cause) {
		super(message, cause);
		this.file = file;
	}

	public SampleDataException(IFile file, String message) {
		super(message);
		this.file = file;
	}

	public SampleDataException(IFile file, Throwable cause) {
		super(cause);
		this.file = file;
	}

	public IFile getFile() {
		return file;
	}

}
