/*
 * Document content for the test-run result pane: it holds the last result and decides how the
 * result's text is tokenized. The output representation picks the inner lexer of the wrapping
 * DsqlTestRunLexer. setResult clears the content, stores the result and sets its text. For JSON
 * output it first checks whether the text is small enough for the JSON lexer.
 */
package org.talend.transform.dsql.map.editor.testrun.view;

import org.talend.transform.doc.viewer.DefaultDocLexer;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.dsql.map.editor.testrun.json.JsonLexer;
import org.talend.transform.schema.SchemaExternalConstants;

public class DsqlTestRunResultContent extends DocContent {

	private TestRunResult testRunResult;
	
	private SchemaExternalConstants.Representation outputRep;
	
	public DsqlTestRunResultContent() {
		setLexer(new DsqlTestRunLexer());
	}
	
	public void setOutputRepresentation(SchemaExternalConstants.Representation representation) {
		outputRep = representation;
		switch (representation) {
		case JSON:
			getLexer().setInternalLexer(new JsonLexer());
			break;
		default:
			getLexer().setInternalLexer(new DefaultDocLexer());
		}
	} 
	
	public void clear() {
		testRunResult = null;
		set("");
	}
	
	public boolean hasResult() {
		if (testRunResult != null) {
			return true;
		}
		return false;
	}
	
	public void setResult(TestRunResult testRunResult) {
		// Clearing first means a null result leaves empty text and makes hasResult return false.
		clear();
		this.testRunResult = testRunResult;
		if (testRunResult != null) {
			setResultContent(testRunResult.getContent());
		}
	}
	
	protected void setResultContent(String content) {
		if (outputRep == SchemaExternalConstants.Representation.JSON) {
			// JSON output above 500,000 characters falls back to the default lexer. For example, a
			// 600,000-character result swaps in DefaultDocLexer, and a later 1,000-character
			// result restores JsonLexer through the else branch.
			if (content.length() > 500_000L) {
				// don't use the JSON lexer for content longer than 500,000 characters
				if (getLexer().getInternalLexer() instanceof JsonLexer) {
					// replace the JSON lexer with the default lexer
					getLexer().setInternalLexer(new DefaultDocLexer());
				}
			}
			else {
				if (!(getLexer().getInternalLexer() instanceof JsonLexer)) {
					getLexer().setInternalLexer(new JsonLexer());
				}
			}
		}
		set(content);
	}

	@Override
	public DsqlTestRunLexer getLexer() {
		// The cast holds because the constructor installs a DsqlTestRunLexer. Setting a lexer of
		// another type would make this call throw ClassCastException.
		return (DsqlTestRunLexer) super.getLexer();
	}
	
}
