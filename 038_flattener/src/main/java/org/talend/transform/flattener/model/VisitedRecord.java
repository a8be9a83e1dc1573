package org.talend.transform.flattener.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A facility helper class to track the number of time a record is visited.
 * 
 * This limit is aimed at preventing infinite recursion in case of nested records.
 * In this situation, you can control the number of time a record is visited with the <it>visitLimit</it> parameter.
 */
public class VisitedRecord {
	public static final int DEFAULT_RECORD_VISIT_LIMIT = 2;
	
	private int visitLimit;
	private Map<String,Integer> visitedRecordCount;
	
	public VisitedRecord() {
		this(DEFAULT_RECORD_VISIT_LIMIT);		
	}
	
	public VisitedRecord(int visitLimit) {
		visitedRecordCount = new HashMap<String, Integer>();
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
	 * With the default limit of 2, a record name can be entered twice before this returns false. A
	 * limit of 0 or less never allows a visit.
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
	
	/**
	 * Every call must be paired with endRecordVisit on the same name so the count returns to zero.
	 */
	public void startRecordVisit(String recordFullName) {
		Integer count = visitedRecordCount.get(recordFullName);
		if (count != null) {
			visitedRecordCount.put(recordFullName, count + 1);
		}
		else {
			visitedRecordCount.put(recordFullName, 1);
		}
	}
	
	/**
	 * Calling this for a name with no open visit throws NullPointerException when the null count
	 * is unboxed. At count 1 the entry is removed, so alreadyVisited turns false.
	 */
	public void endRecordVisit(String recordFullName) {
		Integer count = visitedRecordCount.get(recordFullName);
		if (count == 1) {
			visitedRecordCount.remove(recordFullName);
		}		
		else {
			visitedRecordCount.put(recordFullName, count - 1);
		}
	}	
}
