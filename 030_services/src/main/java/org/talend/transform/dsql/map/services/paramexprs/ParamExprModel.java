/*
 * Holds one parameterized expression's name and source text together with either its parsed node
 * or its errors, as the two constructors choose. Parameter references are recorded per parameter
 * name as lists of ranges, kept in insertion order with duplicates allowed.
 * hasUnknownFunctionError loads the content into a caller-supplied DsqlScript, reads back the text
 * covered by an unknown-function parse error and compares it with a function name.
 */
package org.talend.transform.dsql.map.services.paramexprs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.talend.maplang.el.parser.ParserExceptionType;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

public class ParamExprModel {

	public static final String PARAM_EXPR_PARAM_REF_NODE_TAG = "paramExprParamRef:";
	
	private String name;
	
	private String content;
	
	private ParameterizedWithContentNode model;
	
	/**
	 * Created on the first addParamRef; until then every lookup reports no references.
	 */
	private Map<String, List<Range>> refRanges;
	
	private ParamExprErrors errors;
	
	public ParamExprModel(String name, String content, ParameterizedWithContentNode model) {
		this.name = name;
		this.content = content;
		this.model = model;
	}

	public ParamExprModel(String name, String content, ParamExprErrors errors) {
		this.name = name;
		this.content = content;
		this.errors = errors;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}
	
	public ParameterizedWithContentNode getModel() {
		return model;
	}
	
	public void setModel(ParameterizedWithContentNode model) {
		this.model = model;
	}

	public void addParamRef(String paramName, Range range){
		if(refRanges == null){
			refRanges = new HashMap<String, List<Range>>();
		}
		List<Range> ranges = refRanges.get(paramName);
		if(ranges == null){
			ranges = new ArrayList<Range>();
			refRanges.put(paramName, ranges);
		}
		ranges.add(range);
	}

	public boolean hasParamRefs(String paramName){
		if(refRanges != null){
			List<Range> ranges = refRanges.get(paramName);
			return ranges != null && !ranges.isEmpty();
		}
		return false;
	}

	public List<Range> getParamRefRanges(String paramName){
		if(refRanges != null){
			List<Range> ranges = refRanges.get(paramName);
			// Returns null rather than an empty list when the name has no ranges or nothing was
			// recorded, so callers must check for null; a found list is a read-only view.
			return ranges != null ? Collections.unmodifiableList(ranges) : null;
		}
		return null;
	}
	
	/**
	 * True as soon as an errors object is set, even one holding no parser or content exception.
	 */
	public boolean hasErrors(){
		if(errors != null){
			return true;
		}
		return false;
	}
	
	/**
	 * @return the errors
	 */
	public ParamExprErrors getErrors() {
		return errors;
	}

	
	/**
	 * @param errors the errors to set
	 */
	public void setErrors(ParamExprErrors errors) {
		this.errors = errors;
	}
	
	/**
	 * Indicates whether the given unknownFunction is in the parserException contained in the current paramExprModel. 
	 */
	public boolean hasUnknownFunctionError(String unknownFunction, DsqlScript dsqlScript){
		// All four tests must pass before the range is read: errors are present, they include a
		// parser exception, its type is UNKNOWN_FUNCTION, and it has a range.
		if(hasErrors() && getErrors().hasParserException() && getErrors().getParserException().getType() == ParserExceptionType.UNKNOWN_FUNCTION && getErrors().getParserException().hasRange()){
			FragmentParserException parserException = getErrors().getParserException();
			Range range = parserException.getRange();
			// Replaces the caller's script text with this model's content, so offsets are computed
			// against this content and the script keeps it afterwards.
			dsqlScript.set(getContent());				
			int offsets[] = DsqlMapServicesUtils.getRangeOffsets(dsqlScript, range);
			try {
				// offsets[0] is the start and offsets[1] the end, so offsets 4 and 9 read five
				// characters.
				String unknownFunc = dsqlScript.get(offsets[0], offsets[1] - offsets[0]);
				// Both sides are lowercased, so "Upper" and "upper" match.
				return unknownFunction.toLowerCase().equals(unknownFunc.toLowerCase());
			} catch (BadLocationException e) {
				// continue
			}
		}
		// Also reached when the offsets fall outside the script text, since BadLocationException
		// is caught and ignored.
		return false;
	}
	
}
