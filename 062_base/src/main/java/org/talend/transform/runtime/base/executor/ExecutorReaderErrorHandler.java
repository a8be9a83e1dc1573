package org.talend.transform.runtime.base.executor;

import org.talend.transform.runtime.common.ResourceExecutionCommand;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Turns the warnings and errors of a reader into status items of the command, with the place in
 * the input; a fatal error is reported and thrown.
 */
public class ExecutorReaderErrorHandler implements ErrorHandler {
	private final ResourceExecutionCommand<?, ?> _command;
	private final int _number;

	public ExecutorReaderErrorHandler(ResourceExecutionCommand<?, ?> command, int number) {
		_command = command;
		_number = number;
	}

	@Override
	public void warning(SAXParseException exception) {
		addStatusItem(SeverityLevel.WARN, exception);
	}

	@Override
	public void error(SAXParseException exception) {
		addStatusItem(SeverityLevel.ERROR, exception);
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}

	private void addStatusItem(SeverityLevel level, SAXParseException exception) {
		StatusItem si = _command.getExecutionStatus().addItem(level, _number);
		si.addDescription(201, null, exception.getMessage());
		si.setLineNumber(exception.getLineNumber());
		si.setColumnNumber(exception.getColumnNumber());
		si.setSystemId(exception.getSystemId());
	}
}
