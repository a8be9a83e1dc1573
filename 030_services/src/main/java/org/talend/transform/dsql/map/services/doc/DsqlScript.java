package org.talend.transform.dsql.map.services.doc;

import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocTokens;

/**
 * DSQL script content.
 */
public class DsqlScript extends DocContent {
	
	public static final String EMPTY_SCRIPT = ""; //$NON-NLS-1$
	
	/**
	 * Constructs a {@code DsqlScript} instance.
	 */
	public DsqlScript() {
		super();
	}
	
	/**
	 * Constructs a {@code DsqlScript} instance with tokens.
	 * @param docTokens Tokens and associated script.
	 */
	public DsqlScript(DocTokens docTokens) {
		super(docTokens);
	}

	/**
	 * Sets or replaces the script.
	 * @param script DSQL script.
	 */
	public void setScript(String script) {
		set(script);
	}
	
	/**
	 * @return the DSQL lexer.
	 */
	public DsqlLexer getDsqlLexer() {
	    // The cast assumes the lexer attached to this content is a DsqlLexer. Any other lexer
	    // throws ClassCastException.
	    return (DsqlLexer) getLexer();
	}
	
}
