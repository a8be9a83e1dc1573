// Stand-in for the DSQL language library (not served): the items reported by a run of the interpreter.
package org.talend.maplang.mql.interpreter;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.parser.SeverityLevel;

public class MqlExecutionStatus {

	private final List<MqlStatusItem> statusItems = new ArrayList<>();

	public List<MqlStatusItem> getStatusItems() {
		return statusItems;
	}

	public void addStatusItem(MqlStatusItem item) {
		statusItems.add(item);
	}

	/** The highest severity of the items, OK without any. */
	public SeverityLevel getOverallSeverity() {
		SeverityLevel overall = SeverityLevel.OK;
		for (MqlStatusItem item : statusItems) {
			if (item.getSeverityLevel().compareTo(overall) > 0) {
				overall = item.getSeverityLevel();
			}
		}
		return overall;
	}

	public void clear() {
		statusItems.clear();
	}
}
