/*
 * Counts how many times each record, keyed by full name, is currently open on the visit path. This
 * lets recursive schemas be cut off once a record is nested visitLimit times, 2 by default. Calls
 * to startRecordVisit and endRecordVisit must pair up.
 */
package org.talend.transform.avro.flattener.model;

import java.util.HashMap;
import java.util.Map;

public class VisitedRecord {
	public static final int DEFAULT_RECORD_VISIT_LIMIT = 2;

	private int visitLimit;

	private Map<String, Integer> visitedRecordCount = new HashMap<String, Integer>();

	public VisitedRecord() {
		this(DEFAULT_RECORD_VISIT_LIMIT);
	}

	public VisitedRecord(int visitLimit) {
		this.visitLimit = visitLimit;
	}

	private int getVisitedCount(String recordFullName) {
		Integer count = visitedRecordCount.get(recordFullName);
		if (count != null) {
			return count;
		}
		return 0;
	}

	/**
	 * With the limit of 2, a record open once still needs a visit; a record open twice does not.
	 */
	public boolean needVisit(String recordFullName) {
		int count = getVisitedCount(recordFullName);
		if (count < visitLimit) {
			return true;
		}
		return false;
	}

	public boolean alreadyVisited(String recordFullName) {
		if (getVisitedCount(recordFullName) > 0) {
			return true;
		}
		return false;
	}

	public void startRecordVisit(String recordFullName) {
		Integer count = visitedRecordCount.get(recordFullName);
		if (count != null) {
			visitedRecordCount.put(recordFullName, count + 1);
		} else {
			visitedRecordCount.put(recordFullName, 1);
		}
	}

	/**
	 * Removes the entry at one so alreadyVisited turns false; expects an earlier startRecordVisit
	 * for this name.
	 */
	public void endRecordVisit(String recordFullName) {
		Integer count = visitedRecordCount.get(recordFullName);
		if (count == 1) {
			visitedRecordCount.remove(recordFullName);
		} else {
			visitedRecordCount.put(recordFullName, count - 1);
		}
	}
}
