/*
 * Unchecked exception whose four constructors pass an optional message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package org.talend.transform.dsql.map.editor.dsqlviewer;

public class DsqlLexerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DsqlLexerException() {
		super();
	}

	public DsqlLexerException(String message, Throwable cause) {
		super(message, cause);
	}

	public DsqlLexerException(String message) {
		super(message);
	}

	public DsqlLexerException(Throwable cause) {
		super(cause);
	}

}
