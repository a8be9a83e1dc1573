// Stand-in for the DSQL language library (not served): a syntax error of a fragment or script (unchecked), with its range and the parser state where it stopped.
package org.talend.maplang.fragment.parser;

import org.talend.maplang.el.parser.DSLException;
import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.ParserExceptionType;
import org.talend.maplang.el.parser.Range;

public class FragmentParserException extends DSLException {

	private static final long serialVersionUID = 1L;

	private FragmentParserInfo parserInfo;
	private String fragmentError;
	private int unknownFuncArgsCount = -1;

	public FragmentParserException(String message, DslContent dslContent, Range range) {
		super(ParserExceptionType.SYNTAX_ERROR, message, dslContent, range);
	}

	public FragmentParserException(ParserExceptionType type, String message, DslContent dslContent, Range range,
			FragmentParserInfo parserInfo) {
		super(type, message, dslContent, range);
		this.parserInfo = parserInfo;
	}

	public FragmentParserInfo getParserInfo() {
		return parserInfo;
	}

	public void setParserInfo(FragmentParserInfo parserInfo) {
		this.parserInfo = parserInfo;
	}

	/** The text shown to the user for this error (the message unless set). */
	public String getFragmentError() {
		return fragmentError != null ? fragmentError : getMessage();
	}

	public void setFragmentError(String fragmentError) {
		this.fragmentError = fragmentError;
	}

	/** For an UNKNOWN_FUNCTION error: the number of arguments of the call. */
	public int getUnknownFuncArgsCount() {
		return unknownFuncArgsCount;
	}

	public void setUnknownFuncArgsCount(int unknownFuncArgsCount) {
		this.unknownFuncArgsCount = unknownFuncArgsCount;
	}

	public FragmentParserException getFragmentParserException() {
		return this;
	}
}
