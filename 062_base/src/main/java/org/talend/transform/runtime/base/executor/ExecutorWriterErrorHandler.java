/*
 * Turns SAX writer warnings and errors into status items on the command's execution status, at
 * WARN and ERROR severity, keeping the writer's error number and message.
 */
package org.talend.transform.runtime.base.executor;

import org.talend.transform.io.SaxWriterError;
import org.talend.transform.io.SaxWriterErrorHandler;
import org.talend.transform.runtime.common.ModelType;
import org.talend.transform.runtime.common.ResourceExecutionCommand;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

/**
 * Intermediate class to redirect ErrorHandler to StatusItem
 */
public class ExecutorWriterErrorHandler implements SaxWriterErrorHandler {
	private final ResourceExecutionCommand<?, ?> _command;

	public ExecutorWriterErrorHandler(ResourceExecutionCommand<?, ?> command) {
		_command = command;
	}

	@Override
	public void warning(SaxWriterError writerError) {
		addStatusItem(SeverityLevel.WARN, writerError);
	}

	@Override
	public void error(SaxWriterError writerError) {
		addStatusItem(SeverityLevel.ERROR, writerError);
	}

	private void addStatusItem(SeverityLevel level, SaxWriterError writerError) {
		// Each call adds a new item to the status and throws nothing, so problems are collected
		// rather than stopping the handler's caller.
		StatusItem si = _command.getExecutionStatus().addItem(level, writerError.getNumber());
		si.addDescription(201, null, writerError.getMessage());

		// A node pointing at the map file and the failing element is added only when the error
		// carries an element path.
		if (writerError.getElementPath() != null)
			si.addNode(102, ModelType.MAP.getNumValue(), _command.getResourceLocation().getFilePath(),
				ModelType.MAP_ELEMENT.getNumValue(), writerError.getElementPath());

	}
}
