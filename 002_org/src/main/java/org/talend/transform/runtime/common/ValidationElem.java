/*
 * Validation entry that collects categorised descriptions, a code and a severity, and adds its
 * report under a status item.
 */
package org.talend.transform.runtime.common;

public interface ValidationElem {
	public void addDescription(int category, String name, String value);
	public int getNextIndex();
	public StatusItem addSingleReport(StatusItem entry);
	public void setCode(int code);
	public void setSeverity(SeverityLevel severity);
}
