/*
 * Writes a job script as indented text. open writes "name {" and indents one three-space step,
 * each set call writes "key: value", and close outdents and writes "}". Line endings are deferred:
 * a value sets needNewLine, the next set call ends that line with a comma, and the next open or
 * close ends it without one. toString returns the text written so far.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

public class JSStringBuilder implements JSBuilder {

	private StringBuilder buf;

	private static final String NL = "\n";
	private static final String SPACE = " ";
	private static final String SEP = ",";
	private static final String TAB = "   ";
	private static final String LCB = "{";
	private static final String RCB = "}";
	private static final String COLON = ":";
	private static final String QUOTE = "\"";

	public JSStringBuilder() {
		this.buf = new StringBuilder();
	}

	/**
	 * The current depth; open raises it and close lowers it, so open and close calls must balance.
	 */
	private int tab = 0;

	private void incTab() {
		tab++;
	}

	private void decTab() {
		tab--;
	}

	private void tab() {
		for (int i = 0; i < tab; i++) {
			buf.append(TAB);
		}
	}
	
	/**
	 * True after a value line whose line break has not yet been written.
	 */
	private boolean needNewLine = false;

	private void addNewLineIfNeeded() {
		addNewLineIfNeeded(false);
	}
	
	/**
	 * Example: open("addSchema"), setString("NAME","x"), setString("CONNECTOR","FLOW"), close()
	 * gives four lines, addSchema {, then    NAME: "x", with a trailing comma, then    CONNECTOR:
	 * "FLOW" without one, then }.
	 */
	private void addNewLineIfNeeded(boolean addSep) {
		if (needNewLine) {
			if (addSep) {
				sep();
			}
			newLine();
		}
	}
	
	public void open(String name) {
		addNewLineIfNeeded();
		tab();
		buf.append(name).append(SPACE).append(LCB);
		newLine();
		incTab();
	}

	private void needNewLine() {
		this.needNewLine = true;
	}
	
	private void newLine() {
		buf.append(NL);
		// Writing the break clears the pending flag, so after a block closes, the next item adds
		// no comma.
		needNewLine = false;
	}

	public void close() {
		addNewLineIfNeeded();
		decTab();
		tab();
		buf.append(RCB);
		newLine();
	}

	private void col() {
		buf.append(COLON).append(SPACE);
	}

	private void sep() {
		buf.append(SEP);
	}
	
	private void space() {
		buf.append(SPACE);
	}

	public void setString(String key, String value) {
		addNewLineIfNeeded(true);
		tab();
		buf.append(key);
		col();
		buf.append(asString(value));
		needNewLine();
	}

	public void setInteger(String key, int value) {
		addNewLineIfNeeded(true);
		tab();
		buf.append(key);
		col();
		buf.append(value);
		needNewLine();
	}
	
	/**
	 * For example, (10, 20) gives POSITION: 10, 20 with a comma and space between values; with no
	 * values, nothing follows the colon.
	 */
	public void setIntegers(String key, int ...vals) {
		addNewLineIfNeeded(true);
		tab();
		buf.append(key);
		col();
		for (int i = 0; i < vals.length; i++) {
			buf.append(vals[i]);
			if (i < vals.length - 1) {
				sep();
				space();
			}
		}
		needNewLine();
	}

	public void setBoolean(String key, boolean value) {
		addNewLineIfNeeded(true);
		tab();
		buf.append(key);
		col();
		buf.append(value);
		needNewLine();
	}

	/**
	 * Wraps the value in double quotes as it is.
	 */
	private String asString(String value) {
		return new StringBuilder(QUOTE).append(value).append(QUOTE).toString();
	}

	@Override
	public String toString() {
		return buf.toString();
	}

}
