package org.talend.transform.testrun.view.result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.talend.transform.io.utils.StreamResultUtils;
import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.testrun.Messages;
import org.talend.transform.testrun.result.TestRunRawResult;
import org.talend.transform.testrun.result.TestRunResult;

/**
 * Writes the raw results of a test run to disk. One result goes to a single file, and several
 * results go to one file each inside a directory.
 */
public class TestRunResultFileStore {

	private final TestRunResult _result;

	
	public TestRunResultFileStore(TestRunResult result) {
		_result = result;
	}

	
	public IStatus store(Path targetPath) {
		List<TestRunRawResult> results = _result.getRawResults();
		// With no results nothing is written, and the caller gets a cancel status instead of an
		// error.
		if (results.size() == 0) {
			return Status.CANCEL_STATUS;
		}
		
		if (results.size() == 1) {
			TestRunRawResult result = results.get(0);
			File targetFile = targetPath.toFile(); 
			if (targetFile.exists()) {
				// If the target is an existing directory, the single result goes inside it under a
				// name built from the result, such as "out.xml".
				if (targetFile.isDirectory()) {
					targetFile.mkdirs();
					Path filePath = targetPath.resolve(getFileName(result));
					return store(result.getResult(), filePath, result.getEncoding());
				} else {
					// An existing plain file is overwritten with the single result.
					return store(result.getResult(), targetPath, result.getEncoding());
				}
			} else {
				// if the path is for a new file, we must ensure that its parent directory exists  
				if (targetPath.getParent() != null) {
					targetPath.getParent().toFile().mkdirs();
				}
				// A path that does not exist is always taken as a file name when there is only one
				// result.
				return store(result.getResult(), targetPath, result.getEncoding());
			}
		} else {
			File targetFile = targetPath.toFile(); 
			if (targetFile.exists()) {
				if (targetFile.isDirectory()) {
					return store(results, targetPath);
				} else {
					// Several results cannot go into one file, so an existing non-directory target
					// is refused with an error status.
					return toStatus(Messages.getMessage("TestRunResultFileStore.NotADirectory", targetPath));
				}
			} else {
				// A missing target is created as a directory to hold one file per result.
				targetFile.mkdirs();
				return store(results, targetPath);
			}
		}
	}

	/**
	 * Stores each individual result in a separate file within the specified target directory.
	 * Stops at the first failure and returns its status.
	 */
	private IStatus store(List<TestRunRawResult> results, Path targetPath) {
		for (TestRunRawResult result : results) {
			Path filePath = targetPath.resolve(getFileName(result));
			IStatus res = store(result.getResult(), filePath, result.getEncoding());
			if (!res.isOK()) {
				return res;
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Stores result to specified path, which must indicate a file. 
	 */
	private IStatus store(Result result, Path filePath, String encoding) {
		try {
			if (result instanceof StreamResult) {
				OutputStream os = StreamResultUtils.getOutputStream(result);
				// Byte output is written as it is, so the encoding argument is ignored on this
				// path.
				if (os != null && os instanceof ByteArrayOutputStream) {
					Files.write(filePath, ((ByteArrayOutputStream)os).toByteArray());
					return Status.OK_STATUS;
				}
				Writer w = StreamResultUtils.getWriter(result);
				if (w != null) {
					if (encoding == null) {
						// With no encoding, String.getBytes() uses the platform default charset,
						// so the file may differ from machine to machine.
						Files.write(filePath, w.toString().getBytes());
					} else {
						Files.write(filePath, w.toString().getBytes(encoding));
					}
					return Status.OK_STATUS;
				}
			}
			// This is reached for any Result that is not a StreamResult, or that has neither a
			// byte stream nor a writer. The message names the result class.
			return toStatus(Messages.getMessage("TestRunResultFileStore.UnexpectedResult", result.getClass()));
		} catch(IOException e) {
			return toStatus(filePath, e);
		}
	}

	private String getFileName(TestRunRawResult result) {
		String fileName = result.getName();
		String extension = getExtension(result.getRepresentation());
		// getExtension never returns null, so the name always gets a dot and an extension. For
		// example, name "out" with representation JSON gives "out.json", and a null representation
		// gives "out.xml".
		return fileName + (extension == null ? "" : "." + extension);
	}
	

	/**
	 * Returns the extension for a file containing a representation (XML, JSON, ...).
	 * Default is "xml".
	 * 
	 * @return the extension for the specified representation
	 */
	private String getExtension(SchemaExternalConstants.Representation rep) {
		if (rep == null) {
			rep = SchemaExternalConstants.Representation.XML;
		}
		// Gives the lower-cased enum constant name, e.g. XML becomes "xml".
		return rep.name().toLowerCase();
	}
	

	/**
	 * Creates an IStatus indicating an IO error.
	 * 
	 * @param filePath path of target file
	 * @param e exception
	 * 
	 * @return an IStatus indicating an IO error
	 */
	private IStatus toStatus(Path filePath, Throwable e) {
		return new Status(IStatus.ERROR, "org.talend.transform.testrun", NLS.bind(Messages.getMessage("TestRunResultFileStore.IOException"), filePath), e);
	}

	/**
	 * Creates an IStatus with a specific message.
	 * 
	 * @param msg the status message
	 * @return an IStatus indicating an error with the specified message
	 */
	private IStatus toStatus(String msg) {
		return new Status(IStatus.ERROR, "org.talend.transform.testrun", msg);
	}

}
