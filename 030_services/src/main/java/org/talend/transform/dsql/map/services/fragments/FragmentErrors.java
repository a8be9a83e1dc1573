/*
 * Collects the problems found for one map element's fragment in four groups: a single parser
 * exception, a list of variable errors, a single context exception and a list of mapping
 * exceptions. Callers fill the groups through setters and add/remove methods. They then read them
 * back as flags, an overall severity, line-filtered message text or editor annotations. The lists
 * are created on first add and are exposed only as unmodifiable views or empty lists. Line
 * arguments are zero-based and are compared with one-based locations; a negative line selects
 * every error.
 */
package org.talend.transform.dsql.map.services.fragments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.annotations.AnnotationUpdater;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotationType;
import org.talend.transform.dsql.map.services.context.DsqlMapContextException;
import org.talend.transform.dsql.map.services.mapping.DsqlMappingException;
import org.talend.transform.dsql.map.services.variables.DsqlVariable;
import org.talend.transform.dsql.map.services.variables.DsqlVariableError;

public class FragmentErrors {

    /**
     * Bit flags for the options argument; WITH_ERROR_TYPE prefixes each message with its group
     * tag, for example "[PARSER] ".
     */
    public static final int NO_OPTION = 0;
    public static final int WITH_ERROR_TYPE = 1;

    private static final String PARSER_ERROR_TYPE = "PARSER";
    private static final String VARIABLE_ERROR_TYPE = "VARIABLE";
    private static final String CONTEXT_ERROR_TYPE = "CONTEXT";
    private static final String MAPPING_ERROR_TYPE = "MAPPING";

    private DSQLMapElem mapElem;
    /**
     * At most one parser exception and one context exception are held, and setting one replaces
     * the previous one; variable and mapping errors accumulate.
     */
    private FragmentParserException parserException;
    private List<DsqlVariableError> variableErrors;
    private DsqlMapContextException contextException;
    private List<DsqlMappingException> mappingExceptions;

    public FragmentErrors(DSQLMapElem mapElem) {
        this(mapElem, (FragmentParserException) null);
    }

    public FragmentErrors(DSQLMapElem mapElem, FragmentParserException fragmentParserException) {
        this.mapElem = mapElem;
        this.parserException = fragmentParserException;
    }

    public DSQLMapElem getMapElem() {
        return mapElem;
    }

    public boolean hasParserException() {
        return this.parserException != null ? true : false;
    }

    public FragmentParserException getParserException() {
        return parserException;
    }

    public void setParserException(FragmentParserException parserException) {
        this.parserException = parserException;
    }

    public void setContextException(DsqlMapContextException contextException) {
        this.contextException = contextException;
    }

    public boolean hasContextException() {
        return contextException != null ? true : false;
    }

    public DsqlMapContextException getContextException() {
        return contextException;
    }

    public boolean hasMappingExceptions() {
        return mappingExceptions != null && !mappingExceptions.isEmpty() ? true : false;
    }

    public List<DsqlMappingException> getMappingExceptions() {
        // The returned view is backed by the live list, so later adds show through it, and a clear
        // empties it.
        return mappingExceptions != null ? Collections.unmodifiableList(mappingExceptions) : Collections.emptyList();
    }

    public void addMappingException(DsqlMappingException mappingException) {
        if (mappingExceptions == null) {
            mappingExceptions = new ArrayList<>();
        }
        mappingExceptions.add(mappingException);
    }

    /**
     * Empties the list and then drops it, so hasMappingExceptions turns false and a later add
     * creates a fresh list.
     */
    public void clearMappingExceptions() {
        if (mappingExceptions != null) {
            mappingExceptions.clear();
        }
        mappingExceptions = null;
    }

    public List<DsqlVariableError> getVariableErrors() {
        return variableErrors != null ? Collections.unmodifiableList(variableErrors) : Collections.emptyList();
    }

    public boolean hasVariableErrors() {
        return variableErrors != null && !variableErrors.isEmpty() ? true : false;
    }

    /**
     * Definition errors are matched by the error's own test against the variable object. Reference
     * errors below are matched by name and exclude definition errors, so one error never counts as
     * both.
     */
    public boolean hasVariableDefError(DsqlVariable variable) {
        return variableErrors != null ? variableErrors.stream().anyMatch(e -> e.isVariableDefError(variable)) : false;
    }

    public boolean hasVariableRefError(String variable) {
        return variableErrors != null ? variableErrors.stream().anyMatch(e -> e.getName().equals(variable) && !e.isVariableDefError()) : false;
    }

    public void addVariableError(DsqlVariableError variableError) {
        if (this.variableErrors == null) {
            this.variableErrors = new ArrayList<>();
        }
        this.variableErrors.add(variableError);
    }

    public void removeVariableDefError(DsqlVariable variable) {
        if (this.variableErrors != null) {
            // Walks backward so that removing index i does not shift entries still to be checked;
            // with matches at 1 and 2, it removes 2 and then 1, leaving 0 and 3 in place.
            for (int i = variableErrors.size() - 1; i >= 0; i--) {
                if (variableErrors.get(i).isVariableDefError(variable)) {
                    variableErrors.remove(i);
                }
            }
        }
    }

    public void removeVariableRefError(String variable) {
        if (this.variableErrors != null) {
            for (int i = variableErrors.size() - 1; i >= 0; i--) {
                if (variableErrors.get(i).getName().equals(variable) && !variableErrors.get(i).isVariableDefError()) {
                    variableErrors.remove(i);
                }
            }
        }
    }

    public boolean hasErrors() {
        if (hasParserException() || hasVariableErrors() || hasContextException() || hasMappingExceptions()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasError(int line) {
        boolean result = false;
        int errorLine = line + 1;
        
        if (parserException != null) {
            // A parser exception without a range, or whose range has no begin location, never
            // matches a line.
            Location location = parserException.getRange() != null ? parserException.getRange().getBeginLocation() : null;
            result = location != null && location.getLine() == errorLine;
        }
        if (!result && hasVariableErrors()) {
            for (DsqlVariableError varError : variableErrors) {
                Location location = varError.getBeginLocation();
                result = location != null && location.getLine() == errorLine;
                if (result) {
                    break;
                }
            }
        }
        if (!result && contextException != null) {
            Location location = contextException.getBeginLocation();
            result = location != null && location.getLine() == errorLine;
        }
        if (!result && hasMappingExceptions()) {
            for (DsqlMappingException mappingException : mappingExceptions) {
                Location location = mappingException.getBeginLocation();
                result = location != null && location.getLine() == errorLine;
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Tests the WITH_ERROR_TYPE bit: options 1 gives true and options 0 gives false.
     */
    protected boolean withErrorType(int options) {
        if ((options & WITH_ERROR_TYPE) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Line -1 makes allErrors true in getErrorMessage, so every error is included whatever its
     * location.
     */
    public String getAllErrors() {
        return getErrorMessage(-1);
    }
    
    public String getAllErrors(int options) {
        return getErrorMessage(-1, options);
    }
    
    public String getAllErrors(DsqlExprAnnotationType type) {
        return getErrorMessage(-1, type);
    }
    
    public String getAllErrors(DsqlExprAnnotationType type, int options) {
        return getErrorMessage(-1, type, options);
    }

    public String getErrorMessage(int line) {
        return getErrorMessage(line, (DsqlExprAnnotationType) null);
    }
    
    public String getErrorMessage(int line, int options) {
        return getErrorMessage(line, (DsqlExprAnnotationType) null, options);
    }

    public String getErrorMessage(int line, DsqlExprAnnotationType type) {
        return getErrorMessage(line, type, NO_OPTION);
    }

    public String getErrorMessage(int line, DsqlExprAnnotationType type, int options) {
        // use LinkedHashSet to keep ordered and distinct messages
        Set<String> errorMessages = new LinkedHashSet<>();
        boolean allErrors = line < 0;
        int errorLine = line + 1;

        if (parserException != null) {
            Location location = parserException.getRange() != null ? parserException.getRange().getBeginLocation() : null;
            if (allErrors || (location != null && location.getLine() == errorLine)) {
                // Parser text comes from getFragmentError rather than the exception message.
                appendErrorMsg(errorMessages, parserException.getFragmentError(), PARSER_ERROR_TYPE, options);
            }
        }
        if (hasVariableErrors()) {
            for (DsqlVariableError variableError : variableErrors) {
                // The type filter differs by group. ERROR drops variable warnings, and any
                // non-null type keeps only mapping exceptions of exactly that type. Parser and
                // context messages are never filtered by type.
                if (type == DsqlExprAnnotationType.ERROR && variableError.isWarning()) {
                    continue;
                }
                Location location = variableError.getBeginLocation();
                if (allErrors || (location != null && location.getLine() == errorLine)) {
                    appendErrorMsg(errorMessages, variableError.getMessage(), VARIABLE_ERROR_TYPE, options);
                }
            }
        }
        if (contextException != null) {
            Location location = contextException.getBeginLocation();
            if (allErrors || (location != null && location.getLine() == errorLine)) {
                appendErrorMsg(errorMessages, contextException.getMessage(), CONTEXT_ERROR_TYPE, options);
            }
        }
        if (hasMappingExceptions()) {
            for (DsqlMappingException mappingException : mappingExceptions) {
                if (type != null && type != mappingException.getType()) {
                    continue;
                }
                Location location = mappingException.getBeginLocation();
                if (allErrors || (location != null && location.getLine() == errorLine)) {
                    appendErrorMsg(errorMessages, mappingException.getMessage(), MAPPING_ERROR_TYPE, options);
                }
            }
        }

        // Messages are joined with newlines in insertion order. Without the type prefix, identical
        // texts from different groups appear once. With no match, the result is an empty string.
        StringBuilder buf = new StringBuilder();
        boolean first = true;
        for (String errorMsg : errorMessages) {
            if (!first) {
                buf.append("\n");
            }
            buf.append(errorMsg);
            first = false;
        }
        return buf.toString();
    }

    protected void appendErrorMsg(Set<String> errorMessages, String errorMsg, String errorType, int options) {
        // Builds "[MAPPING] text" when the type bit is set, or just the text otherwise; adding a
        // string already in the set has no effect.
        StringBuilder buf = new StringBuilder();
        if (withErrorType(options)) {
            buf.append("[");
            buf.append(errorType);
            buf.append("] ");
        }
        buf.append(errorMsg);
        errorMessages.add(buf.toString());
    }

    /**
     * A parser or context exception makes the result ERROR at once. Otherwise, any mapping or
     * variable entry whose isError is true yields ERROR. Entries that are all non-errors yield
     * WARNING, and with no entries the result is null.
     */
    public DsqlExprAnnotationType getType() {
        if (hasParserException() || hasContextException()) {
            return DsqlExprAnnotationType.ERROR;
        }

        DsqlExprAnnotationType type = null;

        if (hasMappingExceptions()) {
            for (DsqlMappingException mappingException : mappingExceptions) {
                if (mappingException.isError()) {
                    return DsqlExprAnnotationType.ERROR;
                }
                type = DsqlExprAnnotationType.WARNING;
            }
        }
        if (hasVariableErrors()) {
            for (DsqlVariableError variableError : variableErrors) {
                if (variableError.isError()) {
                    return DsqlExprAnnotationType.ERROR;
                }
                type = DsqlExprAnnotationType.WARNING;
            }
        }
        return type;
    }

    /**
     * Passes every held error to the updater with its range. Parser and context errors go with
     * their message only, while variable and mapping errors also carry their type key. Nothing is
     * filtered by line or severity.
     */
    public void updateAnnotations(AnnotationUpdater annotationUpdater) {
        if (hasParserException()) {
            FragmentParserException parserException = getParserException();
            annotationUpdater.updateAnnotation(parserException.getFragmentError(), parserException.getRange());
        }
        if (hasVariableErrors()) {
            for (DsqlVariableError variableError : variableErrors) {
                annotationUpdater.updateAnnotation(variableError.getType().getKey(), variableError.getMessage(),
                        variableError.getRange());
            }
        }
        if (hasContextException()) {
            DsqlMapContextException contextException = getContextException();
            annotationUpdater.updateAnnotation(contextException.getMessage(), contextException.getRange());
        }
        if (hasMappingExceptions()) {
            for (DsqlMappingException mappingException : getMappingExceptions()) {
                annotationUpdater.updateAnnotation(mappingException.getType().getKey(), mappingException.getMessage(),
                        mappingException.getRange());
            }
        }
    }
}
