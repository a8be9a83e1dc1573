/*
 * Connects JSON support to the test-run document view. For the JSON representation it supplies the
 * lexer that splits text into typed tokens and the style provider that colors them by type; each
 * getLexer call returns a fresh JsonLexer with its own context stack.
 */
package org.talend.transform.dsql.map.editor.testrun.json;

import org.talend.transform.doc.viewer.DocLexer;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.testrun.doc.TestRunDocStyle;

public class TestRunJsonDocStyle implements TestRunDocStyle {

    @Override
    public SchemaExternalConstants.Representation getRepresentation() {
        return SchemaExternalConstants.Representation.JSON;
    }

    @Override
    public DocLexer getLexer() {
        return new JsonLexer();
    }

    @Override
    public DocStyleProvider getStyleProvider() {
        return new JsonStyleProvider();
    }
}
