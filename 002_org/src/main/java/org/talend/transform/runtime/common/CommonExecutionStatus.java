package org.talend.transform.runtime.common;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * The status items that one execution or conversion reports, in the order they were added.
 */
public interface CommonExecutionStatus {

	public StatusItem addItem(SeverityLevel severityLevel, int errorCode);

	public StatusItem addItem(SeverityLevel severityLevel, int errorCode, Throwable e);

	/**
	 * Creates an item without adding it to this status.
	 */
	public StatusItem createStatusItem(SeverityLevel severityLevel, int errorCode);

	public SeverityLevel getHighestSeverityLevel();

	public List<StatusItem> getStatusItems();

	public int getOverallSeverity();

	public boolean isOK();

	public void exportToXml(Writer writer) throws IOException;
}
