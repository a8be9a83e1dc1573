/*
 * Holds one formatted output of a test run: the inherited path, name and representation, plus the
 * display text. DsqlTestRunResult.getOutputResults builds one for each output that is not
 * discarded.
 */
package org.talend.transform.dsql.map.editor.testrun.view;

import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.testrun.result.TestRunOutputResult;

public class DsqlTestRunOutputResult extends DsqlTestRunSingleResult implements TestRunOutputResult {
	
	private String content;

	/**
	 * Constructor used internally by the impl of TestRunResult
	 */
	public DsqlTestRunOutputResult(
			String outputElemPath, String name, 
			String content, SchemaExternalConstants.Representation representation) {
		super(outputElemPath, name, representation);
		this.content = content;
	}
	
	@Override
	public String getContent() {
		return content;
	}

}
