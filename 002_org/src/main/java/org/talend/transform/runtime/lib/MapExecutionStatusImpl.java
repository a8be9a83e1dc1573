/*
 * Keeps an ordered list of StatusItemImpl entries for one map run. addItem appends each item and
 * numbers it from 1 in insertion order, while createStatusItem builds an item without recording
 * it. Severity queries scan the whole list starting from INFO, so an empty status reports INFO.
 * Overall severity and isOK are both derived from that scan, and text and XML reports are produced
 * by ExecutionStatusReport.
 */
package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.talend.transform.runtime.common.ExecutionStatusReport;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

/**
 * Collects several StatusItems for the execution of a map
 */
public class MapExecutionStatusImpl implements MapExecutionStatus {

	/**
	 * Returned directly by getStatusItems, so items added through that list skip sequence
	 * numbering.
	 */
	private final List<StatusItem> _statusItems = new ArrayList<StatusItem>();

	/**
	 * Constructor
	 */
	public MapExecutionStatusImpl() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.MapExecutionStatus#addItem(org.talend
	 * .transform.runtime.common.SeverityLevel, int)
	 */
	public StatusItem addItem(SeverityLevel severityLevel, int errorCode) {
		return addItem(severityLevel, errorCode, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.MapExecutionStatus#addItem(org.talend
	 * .transform.runtime.common.SeverityLevel, int, java.lang.Throwable)
	 */
	public StatusItem addItem(SeverityLevel severityLevel, int errorCode, Throwable e) {
		// The sequence number is set after the add, so it equals the new list size: the first item
		// gets 1 and the third gets 3.
		StatusItem si = new StatusItemImpl(severityLevel, errorCode, e);
		_statusItems.add(si);
		si.setSequenceNumber(_statusItems.size());
		return si;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.MapExecutionStatus#createStatusItem(org
	 * .talend.transform.runtime.common.SeverityLevel, int)
	 */
	public StatusItem createStatusItem(SeverityLevel severityLevel, int errorCode) {
		// The item is not added to the list and gets no sequence number here; it is the caller's
		// to use.
		return new StatusItemImpl(severityLevel, errorCode);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionStatus#getHighestSeverityLevel()
	 */
	public SeverityLevel getHighestSeverityLevel() {
		// INFO is the starting level, so an empty list reports INFO. The running level is replaced
		// only when it isLessThan an item's level, so items at an equal level leave it unchanged.
		SeverityLevel sv = SeverityLevel.INFO;
		for (StatusItem item : _statusItems) {
			if (sv.isLessThan(item.getSeverityLevel())) {
				sv = item.getSeverityLevel();
			}
		}
		return sv;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionStatus#getStatusItems()
	 */
	public List<StatusItem> getStatusItems() {
		return _statusItems;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return ExecutionStatusReport.toString(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionStatus#exportToXml(java.io.Writer
	 * )
	 */
	public void exportToXml(Writer writer) throws IOException {
		ExecutionStatusReport.toXml(this, writer);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionStatus#getOverallSeverity()
	 */
	public int getOverallSeverity() {
		// The numeric value of the level found by the scan, so an empty status gives INFO's value.
		return getHighestSeverityLevel().getNumValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.MapExecutionStatus#isOK()
	 */
	public boolean isOK() {
		// Decided by the highest level alone; the number of items plays no part.
		return getHighestSeverityLevel().isOK();
	}

}
