/*
 * A single test run result exposed as a JAXP Result with its encoding.
 */
package org.talend.transform.testrun.result;

import javax.xml.transform.Result;

public interface TestRunRawResult extends TestRunSingleResult {

	public Result getResult();

	public String getEncoding();

}
