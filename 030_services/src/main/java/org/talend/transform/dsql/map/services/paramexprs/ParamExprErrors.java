/*
 * Collects every error found for one parameterized expression: at most one fragment parse failure
 * and a list of content exceptions created on first add. hasError and getErrorMessage turn a
 * zero-based document line into the one-based line stored in error locations, then match it
 * against each error's begin location. A negative line, which getAllErrors passes, skips the line
 * test, and the matching messages are joined with newlines. getType rates the overall severity,
 * and updateAnnotations sends each error with its range to an AnnotationUpdater.
 */
package org.talend.transform.dsql.map.services.paramexprs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.transform.dsql.map.services.annotations.AnnotationUpdater;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotationType;

/**
 * This class contains parserException and contentExceptions for a parameterized expression : all errors for one parameterized expression
 *
 */
public class ParamExprErrors {

	private String name;
	
	private FragmentParserException parserException;
	
	/**
	 * Stays null until the first add and is set back to null by clearMappingExceptions, so every
	 * reader checks for null before iterating.
	 */
	private List<ParamExprContentException> contentExceptions;
	
	public ParamExprErrors(String name) {
		this(name, null);
	}	

	public ParamExprErrors(String name, FragmentParserException fragmentParserException){
		this.name = name;
		this.parserException = fragmentParserException;
	}
	

	public String getParamExprName() {
		return name;
	}
	
	public boolean hasParserException(){
		if(parserException != null){
			return true;
		}
		return false;
	}

	public FragmentParserException getParserException() {
		return parserException;
	}
	
	public void setParserException(FragmentParserException parserException) {
		this.parserException = parserException;
	}
	
	public boolean hasContentExceptions(){
		if(contentExceptions != null && !contentExceptions.isEmpty()){
			return true;
		}
		return false;
	}

	public List<ParamExprContentException> getContentExceptions() {
		// Callers never get null: they get a read-only view, or an empty list when nothing has
		// been added.
		return contentExceptions != null ? Collections.unmodifiableList(contentExceptions) : Collections.<ParamExprContentException>emptyList();
	}
	
	public void addContentException(ParamExprContentException contentException){
		if(contentExceptions == null){
			contentExceptions = new ArrayList<ParamExprContentException>();
		}
		contentExceptions.add(contentException);
	}

	public void addContentExceptions(List<ParamExprContentException> exceptions) {
		if(contentExceptions == null){
			contentExceptions = new ArrayList<ParamExprContentException>();
		}
		contentExceptions.addAll(exceptions);
	}	

	public void clearMappingExceptions(){
		if(contentExceptions != null){
			contentExceptions.clear();
		}
		// Resetting to null rather than keeping the emptied list restores exactly the state before
		// any add.
		contentExceptions = null;
	}

	public boolean hasError(int line) {
		line++; // pass from zero based (document) to one based (for error)
		boolean result = false;
		if(parserException != null){
			// A parser exception without a range is treated as lying on no line.
			Location location = parserException.getRange() != null ? parserException.getRange().getBeginLocation() : null;
			result = location != null && location.getLine() == line;
		}
		if(!result && hasContentExceptions()){
			for (ParamExprContentException contentException : contentExceptions) {
				Location location = contentException.getBeginLocation();
				result = location != null && location.getLine() == line;
				if(result){
					break;
				}
			}
		}
		return result;
	}
	
	public String getAllErrors() {
		return getErrorMessage(-1);
	}
	
	public String getAllErrors(DsqlExprAnnotationType type) {
		return getErrorMessage(-1, type);
	}
	
	public String getErrorMessage(int line) {
		return getErrorMessage(line, null);
	}
	
	public String getErrorMessage(int line, DsqlExprAnnotationType type){
		// A LinkedHashSet keeps first-seen order and drops repeated text, so two exceptions with
		// the same message on one line print once.
		Set<String> errorMessages = new LinkedHashSet<String>();
		// Computed before the increment, so -1 still means all errors; the comparison against line
		// is then short-circuited.
		boolean allErrors = line < 0;
		line++; // pass from zero based (document) to one based (for error)
		// The type filter is never applied here, so a parser error's message is included whatever
		// type is asked for.
		if(parserException != null){
			Location location = parserException.getRange() != null ? parserException.getRange().getBeginLocation() : null;
			if(allErrors || (location != null && location.getLine() == line)){
				errorMessages.add(parserException.getFragmentError());
			}
		}
		if(hasContentExceptions()){
			for (ParamExprContentException contentException : contentExceptions) {
				// A null type means no filtering; otherwise only exact matches pass, so content
				// exceptions with a null type are dropped whenever a type is given.
				if(type != null){
					if(type != contentException.getType()){
						continue;
					}
				}
				Location location = contentException.getBeginLocation();
				if(allErrors || (location != null && location.getLine() == line)){
					errorMessages.add(contentException.getMessage());
				}
			}
		}
		// Messages are separated by "\n" with no trailing separator, and the result is an empty
		// string when nothing matched.
		StringBuilder buf = new StringBuilder();
		boolean first = true;
		for (String errorMsg : errorMessages) {
			if(!first){
				buf.append("\n");
			}
			buf.append(errorMsg);
			first = false;
		}
		return buf.toString();
	}

	/**
	 * Returns <code>null</code> if not have erros, {@link DsqlExprAnnotationType#ERROR} if error else {@link DsqlExprAnnotationType#WARNING}
	 */
	public DsqlExprAnnotationType getType() {
		// A parser exception forces ERROR whatever the content exceptions hold. Otherwise one
		// erroring content exception is enough: [warning, error] gives ERROR, [warning] gives
		// WARNING, and no content exceptions give null.
		if(!hasParserException()){
			DsqlExprAnnotationType type = null;
			if(hasContentExceptions()){
				for (ParamExprContentException contentException : contentExceptions) {
					if(contentException.isError()){
						type = DsqlExprAnnotationType.ERROR;
						break;
					}
					type = DsqlExprAnnotationType.WARNING;
				}
			}
			return type;
		}
		return DsqlExprAnnotationType.ERROR;
	}

	
	
	/**
	 * Update annotations with the parser and content errors
	 *
	 */
	public void updateAnnotations(AnnotationUpdater annotationUpdater) {

		if (hasParserException()) {
			FragmentParserException parserException = getParserException();
			// Parser errors use the two-argument updateAnnotation with no type key, unlike content
			// errors below.
			annotationUpdater.updateAnnotation(parserException.getFragmentError(), parserException.getRange());
		}

		if (hasContentExceptions()) {
			for (ParamExprContentException contentException : contentExceptions) {
				// A type set on the exception takes precedence; only untyped exceptions fall back
				// to ERROR or WARNING from isError.
				DsqlExprAnnotationType contentType = contentException.getType() != null ? contentException.getType()
						: (contentException.isError() ? DsqlExprAnnotationType.ERROR : DsqlExprAnnotationType.WARNING);
				annotationUpdater.updateAnnotation(contentType
						.getKey(), contentException.getMessage(), contentException.getRange());
			}
		}

	}	
	
	
}
