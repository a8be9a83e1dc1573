/*
 * Wraps one unformatted output of a test run: the JAXP Result as it was written, plus a character
 * encoding. The encoding is null when the output's config is not character-based.
 * DsqlTestRunResult.getRawResults creates these afresh on each call.
 */
package org.talend.transform.dsql.map.editor.testrun.view;

import javax.xml.transform.Result;

import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.testrun.result.TestRunRawResult;

public class DsqlTestRunRawResult extends DsqlTestRunSingleResult implements TestRunRawResult {
	
	private final Result result;
	private final String encoding;

	/**
	 * Constructor used internally by the impl of TestRunResult
	 */
	public DsqlTestRunRawResult(
			String outputElemPath, String name, 
			Result result, SchemaExternalConstants.Representation representation,
			String encoding) {
		super(outputElemPath, name, representation);
		this.result = result;
		this.encoding = encoding;
	}
	
	@Override
	public Result getResult() {
		return result;
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

}
