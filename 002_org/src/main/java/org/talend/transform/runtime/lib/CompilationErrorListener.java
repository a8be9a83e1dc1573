/*
 * Receives XQuery/XPath compilation diagnostics through the JAXP ErrorListener callbacks and
 * records each one as a status item on the shared MapExecutionStatus, with a severity that depends
 * on which callback fired. Every item gets code 201 and a description holding the query text with
 * line numbers added. When the exception carries a locator, the item also gets its line and
 * column. None of the three callbacks rethrows the exception it receives, so callers learn of
 * failures only by checking the status.
 */
package org.talend.transform.runtime.lib;

import java.io.UncheckedIOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.IOUtils;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

/**
 * Extracts errors from XQuery/XPath errors and adds them to execution status
 */
public class CompilationErrorListener implements ErrorListener {

	private final MapExecutionStatus _executionStatus;
	private final String _queryText;

	// 201 - XQuery Compilation error
	private final int _error = 201;

	/**
	 * Constructor
	 */
	public CompilationErrorListener(MapExecutionStatus executionStatus, String queryText) {
		_executionStatus = executionStatus;
		_queryText = queryText;
	}

	/**
	 * All three callbacks share this method and differ only in severity. The numbered source
	 * listing is attached as a description with code 203 and no name.
	 */
	private void handleError(TransformerException e, SeverityLevel severity) {
		StatusItem si = _executionStatus.addItem(severity, _error, e);
		si.addDescription(203, null, formatSourceCode(_queryText));
		if (e.getLocator() != null) {
			si.setLineNumber(e.getLocator().getLineNumber());
			si.setColumnNumber(e.getLocator().getColumnNumber());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.xml.transform.ErrorListener#error(javax.xml.transform.TransformerException
	 * )
	 */
	public void error(TransformerException e) throws TransformerException {
		handleError(e, SeverityLevel.ERROR);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.transform.ErrorListener#warning(javax.xml.transform.TransformerException)
	 */
	public void warning(TransformerException e) throws TransformerException {
		handleError(e, SeverityLevel.WARN);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.transform.ErrorListener#fatalError(javax.xml.transform.TransformerException)
	 */
	public void fatalError(TransformerException e) throws TransformerException {
		handleError(e, SeverityLevel.FATAL);
	}

	/*
	 * Inserts line numbers into source code to be included in log
	 */
	private String formatSourceCode(String code) {
		try {
			List<String> lines = IOUtils.readLines(new StringReader(code));
			int lineNumSize = Integer.toString(lines.size()).length();
			String format = "%" + lineNumSize + "d %s\n";
			int i = 1;
			StringBuilder sb = new StringBuilder();
			// The leading newline makes the listing start on its own line when the description is
			// printed.
			sb.append("\n");
			for (String line : lines) {
				sb.append(String.format(format, i, line));
				++i;
			}
			return sb.toString();
		} catch (UncheckedIOException e) {
			// If reading the lines fails, the raw query text is returned without line numbers.
			return code;
		}
	}

}
