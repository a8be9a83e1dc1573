/*
 * Shared base for the per-output result types. It stores the output element path, display name and
 * representation given at construction and returns them unchanged through the TestRunSingleResult
 * getters. Subclasses add either formatted text or the raw Result.
 */
package org.talend.transform.dsql.map.editor.testrun.view;

import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.testrun.result.TestRunSingleResult;

public abstract class DsqlTestRunSingleResult implements TestRunSingleResult {
	
	private String outputElemPath;
	private String name;
	private SchemaExternalConstants.Representation representation;

	public DsqlTestRunSingleResult(String outputElemPath, String name, SchemaExternalConstants.Representation representation) {
		this.outputElemPath = outputElemPath;
		this.name = name;
		this.representation = representation;
	}

	@Override
	public String getOutputElemPath() {
		return outputElemPath;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public SchemaExternalConstants.Representation getRepresentation() {
		return representation;
	}

}
