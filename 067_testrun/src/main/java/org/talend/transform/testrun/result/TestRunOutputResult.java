package org.talend.transform.testrun.result;

/**
 * Result as Dataset or File
 */
public interface TestRunOutputResult extends TestRunSingleResult {

	/**
	 * Blank content makes getFirstOutputResult skip this result.
	 */
	public String getContent();

}
