/*
 * Wraps a DSQL script as document content: the text goes in through the inherited set, and the
 * inherited lexer is handed back typed as a DsqlLexer.
 */
package org.talend.transform.dsql.viewer;

import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocTokens;
import org.talend.transform.dsql.viewer.lexer.DsqlLexer;

public class DsqlScript extends DocContent {

    public static final String EMPTY_SCRIPT = ""; //$NON-NLS-1$

    public DsqlScript() {
    }

    public DsqlScript(DocTokens docTokens) {
        super(docTokens);
    }

    public void setScript(String script) {
        set(script);
    }

    /**
     * The cast throws ClassCastException if the lexer from DocContent is of another type.
     */
    public DsqlLexer getDsqlLexer() {
        return (DsqlLexer)getLexer();
    }

}
