/*
 * Receives the warnings, errors and fatal errors a SAX parser reports and records each one as a
 * status item on the command's execution status. The item gets the severity that matches the
 * callback and the error id fixed at construction. The exception is recorded, not rethrown, so
 * whether parsing continues is left to the parser and to whoever reads the status.
 */
package org.talend.transform.runtime.lib;

import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 *  Error handler that forwards exceptions to a map execution status item
 */
public class MapExecutorErrorHandler implements ErrorHandler {
	
	private final MapExecutionCommand _command;
	private final int _errorId;
	
	public MapExecutorErrorHandler(MapExecutionCommand command, int errorId) {
		_command = command;
		_errorId = errorId;
	}
	
	@Override
	public void warning(SAXParseException exception) throws SAXException {
		addStatusItem(SeverityLevel.WARN, exception);
	}
	
	@Override
	public void error(SAXParseException exception) throws SAXException {
		addStatusItem(SeverityLevel.ERROR, exception);
	}
	
	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		addStatusItem(SeverityLevel.FATAL, exception);
	}
	
	/**
	 * The command's status is looked up on every call, so items go into whatever status the
	 * command holds at that moment. A line or column of -1, the SAX value for an unknown position,
	 * is left unset on the item.
	 */
	private void addStatusItem(SeverityLevel level, SAXParseException exception) {
		StatusItem si = _command.getExecutionStatus().addItem(level, _errorId);
		si.addDescription(201, null, exception.getMessage());
		if (exception.getLineNumber() != -1) {
			si.setLineNumber(exception.getLineNumber());
		}
		if (exception.getColumnNumber() != -1) {
			si.setColumnNumber(exception.getColumnNumber());
		}
	}
	
}
