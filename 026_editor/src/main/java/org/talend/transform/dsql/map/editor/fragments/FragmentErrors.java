package org.talend.transform.dsql.map.editor.fragments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.transform.dsql.map.editor.annotations.AnnotationUpdater;
import org.talend.transform.dsql.map.editor.context.DsqlMapContextException;
import org.talend.transform.dsql.map.editor.mapping.DsqlMappingException;
import org.talend.transform.dsql.map.editor.variables.DsqlVariable;
import org.talend.transform.dsql.map.editor.variables.DsqlVariableError;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Collects every problem found for one map element. The parser and context exceptions hold at most
 * one each. The variable and mapping lists stay null until the first add, and every reader treats
 * null the same as empty.
 */
public class FragmentErrors {

    /**
     * Defines the type of error.
     */
    public enum Type {
        /**
         * The key is passed to AnnotationUpdater as the annotation type for variable errors and
         * mapping exceptions.
         */
        ERROR("org.talend.transform.dsql.fragment.error"),
        WARNING("org.talend.transform.dsql.fragment.warning");

        private String key;

        private Type(String key) {
            this.key = key;
        }

        /**
         * The key associated with this type.
         * 
         * @return the key associated with this type.
         */
        public String getKey() {
            return key;
        }

    }

    private DSQLMapElem mapElem;

    private FragmentParserException parserException;

    private List<DsqlVariableError> variableErrors;

    private DsqlMapContextException contextException;

    private List<DsqlMappingException> mappingExceptions;

    /**
     * Constructor.
     * 
     * @param mapElem The DSQLMapElem that this error is related to.
     */
    public FragmentErrors(DSQLMapElem mapElem) {
        // Starts with no parser exception, so hasErrors() is false until something is set or
        // added.
        this(mapElem, null);
    }

    /**
     * Constructor.
     * 
     * @param mapElem The DSQLMapElem that this error is related to.
     * @param fragmentParserException The parser exception, may be null.
     */
    public FragmentErrors(DSQLMapElem mapElem, FragmentParserException fragmentParserException) {
        this.mapElem = mapElem;
        this.parserException = fragmentParserException;
    }

    /**
     * Returns the mapElem.
     * 
     * @return the mapElem
     */
    public DSQLMapElem getMapElem() {
        return mapElem;
    }

    /**
     * Whether there is a parser exception.
     * 
     * @return Whether there is a parser exception.
     */
    public boolean hasParserException() {
        return parserException != null;
    }

    /**
     * Returns the parserException
     * 
     * @return the parserException
     */
    public FragmentParserException getParserException() {
        return parserException;
    }

    /**
     * Sets the parserException.
     * 
     * @param parserException The parserException to set
     */
    public void setParserException(FragmentParserException parserException) {
        this.parserException = parserException;
    }

    /**
     * Sets the contextException.
     * 
     * @param contextException The contextException to set
     */
    public void setContextException(DsqlMapContextException contextException) {
        this.contextException = contextException;
    }

    /**
     * Whether there is a context exception.
     * 
     * @return Whether there is a context exception.
     */
    public boolean hasContextException() {
        return contextException != null;
    }

    /**
     * Returns the contextException.
     * 
     * @return the contextException
     */
    public DsqlMapContextException getContextException() {
        return contextException;
    }

    /**
     * Whether there are any mapping exceptions.
     * 
     * @return Whether there are any mapping exceptions.
     */
    public boolean hasMappingExceptions() {
        return mappingExceptions != null && !mappingExceptions.isEmpty();
    }

    /**
     * Returns the mappingExceptions.
     * 
     * @return the mappingExceptions
     */
    public List<DsqlMappingException> getMappingExceptions() {
        // Callers get a read-only view or an empty list, never null. Entries can only be added
        // through addMappingException.
        return mappingExceptions != null ? Collections.unmodifiableList(mappingExceptions) : Collections.emptyList();
    }

    /**
     * Adds an mapping exception.
     * 
     * @param mappingException The mapping exception to add.
     */
    public void addMappingException(DsqlMappingException mappingException) {
        if (mappingExceptions == null) {
            mappingExceptions = new ArrayList<>();
        }
        mappingExceptions.add(mappingException);
    }

    /**
     * Clears all mapping exceptions.
     */
    public void clearMappingExceptions() {
        // Resetting to null is enough, since hasMappingExceptions() and getMappingExceptions()
        // treat null like an empty list.
        mappingExceptions = null;
    }

    /**
     * Returns the variableErrors.
     * 
     * @return the variableErrors
     */
    public List<DsqlVariableError> getVariableErrors() {
        // Read-only view, or an empty list when nothing was added, so callers must use
        // addVariableError to change it.
        return variableErrors != null ? Collections.unmodifiableList(variableErrors) : Collections.emptyList();
    }

    /**
     * Whether there are variable errors.
     * 
     * @return Whether there are variable errors.
     */
    public boolean hasVariableErrors() {
        return variableErrors != null && !variableErrors.isEmpty();
    }

    /**
     * Whether there are any definition errors for the specified variable
     * 
     * @param variable The variable to check
     * @return Whether there are any errors for the specified variable.
     */
    public boolean hasVariableDefError(DsqlVariable variable) {
        // With no list, no variable can have a definition error.
        return variableErrors != null ? variableErrors.stream().anyMatch(e -> e.isVariableDefError(variable)) : false;
    }

    /**
     * Whether there are any reference errors for the specified variable.
     * 
     * <p>
     * Note that the name given has to be the variable name as it is referenced within the script.
     * </p>
     * 
     * @param variable The variable to check.
     * @return Whether there are any reference errors for the variable.
     */
    public boolean hasVariableRefError(String variable) {
        // Reference errors are all entries that are not definition errors and whose name matches
        // exactly. getName() must not return null here.
        return variableErrors != null ? variableErrors
                .stream()
                .anyMatch(e -> ((e.getName().equals(variable) && !e.isVariableDefError()))) : false;
    }

    /**
     * Adds a variable error.
     * 
     * @param variableError The variable error to add.
     */
    public void addVariableError(DsqlVariableError variableError) {
        if (variableErrors == null) {
            variableErrors = new ArrayList<>();
        }
        variableErrors.add(variableError);
    }

    /**
     * Removes the variable definition error associated with the provided variable from the list of errors.
     * 
     * @param variable The variable for which all definition errors associated with should be removed.
     */
    public void removeVariableDefError(DsqlVariable variable) {
        if (variableErrors != null) {
            // Walks backwards so that removing index i does not shift the next unchecked element
            // into the slot just checked. This also allows several matching entries to be removed
            // in one pass.
            for (int i = variableErrors.size() - 1; i >= 0; i--) {
                if (variableErrors.get(i).isVariableDefError(variable)) {
                    variableErrors.remove(i);
                }
            }
        }
    }

    /**
     * Removes all variable reference errors associated with the provided variable name from the list of errors.
     * 
     * <p>
     * Note that the name given has to be the variable name as it is referenced within the script.
     * </p>
     * 
     * @param variableName The variable name for which all reference errors associated with should be removed.
     */
    public void removeVariableRefError(String variableName) {
        if (variableErrors != null) {
            for (int i = variableErrors.size() - 1; i >= 0; i--) {
                // Uses the same match as hasVariableRefError, so after this call that method
                // returns false for the name.
                if (variableErrors.get(i).getName().equals(variableName) && !variableErrors.get(i).isVariableDefError()) {
                    variableErrors.remove(i);
                }
            }
        }
    }

    /**
     * Whether there are any errors
     * 
     * @return Whether there are any errors
     */
    public boolean hasErrors() {
        return hasParserException() || hasVariableErrors() || hasContextException() || hasMappingExceptions();
    }

    /**
     * Whether there is any error on the specified line.
     * 
     * @param line The line for which to check the list of errors. Lines are 0-based.
     * @return Whether there is an error on the specified line.
     */
    public boolean hasError(int line) {
        int errorLine = line + 1;
        boolean result = false;

        if (parserException != null) {
            // A parser exception without a range or begin location never matches any line.
            Location location = parserException.getRange() != null ? parserException.getRange().getBeginLocation() : null;
            result = location != null && location.getLine() == errorLine;
        }
        // Each later source is checked only while no match has been found. Warnings count the same
        // as errors here.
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
     * Returns a list of all error messages.
     * 
     * @return A list of all error messages. Returns an empty String if there are no errors.
     */
    public String getAllErrors() {
        return getErrorMessage(-1);
    }

    /**
     * Returns a list of all error messages.
     * 
     * @param type The type of error messages to return.
     * @return A list of all error messages. Returns an empty String if there are no errors.
     */
    public String getAllErrors(Type type) {
        return getErrorMessage(-1, type);
    }

    /**
     * Returns a list of all error messages on the specified line.
     * 
     * @param line The line for which to return the list of error messages. A negative value will include all lines.
     * Lines are 0-based.
     * @return A list of all error messages on the specified line. Returns an empty String if there are no errors.
     */
    public String getErrorMessage(int line) {
        return getErrorMessage(line, null);
    }

    /**
     * Returns a list of all error messages on the specified line.
     * 
     * @param line The line for which to return the list of error messages. A negative value will include all lines.
     * Lines are 0-based.
     * @param type The type of error messages to return.
     * @return A list of all error messages on the specified line. Returns an empty String if there are no errors.
     */
    public String getErrorMessage(int line, Type type) {
        // Keeps the order in which messages are first found and drops repeated text. The same
        // message from two sources is listed once.
        Set<String> errorMessages = new LinkedHashSet<>();

        // Any negative line, such as the -1 from getAllErrors, skips the location test entirely.
        // Entries without a location are then included too.
        boolean allErrors = line < 0;
        int errorLine = line + 1;
        // The parser and context messages are not filtered by type.
        if (parserException != null) {
            Location location = parserException.getRange() != null ? parserException.getRange().getBeginLocation() : null;
            if (allErrors || (location != null && location.getLine() == errorLine)) {
                errorMessages.add(parserException.getFragmentError());
            }
        }
        if (hasVariableErrors()) {
            for (DsqlVariableError variableError : variableErrors) {
                // Asking for ERROR drops variable warnings. A null or WARNING type keeps every
                // variable error.
                if (type == Type.ERROR && variableError.isWarning()) {
                    continue;
                }
                Location location = variableError.getBeginLocation();
                if (allErrors || (location != null && location.getLine() == errorLine)) {
                    errorMessages.add(variableError.getMessage());
                }
            }
        }
        if (contextException != null) {
            Location location = contextException.getBeginLocation();
            if (allErrors || (location != null && location.getLine() == errorLine)) {
                errorMessages.add(contextException.getMessage());
            }
        }
        if (hasMappingExceptions()) {
            for (DsqlMappingException mappingException : mappingExceptions) {
                // Mapping exceptions are kept only when their type equals the requested one. A
                // null type keeps them all.
                if (type != null && type != mappingException.getType()) {
                    continue;
                }
                Location location = mappingException.getBeginLocation();
                if (allErrors || (location != null && location.getLine() == errorLine)) {
                    errorMessages.add(mappingException.getMessage());
                }
            }
        }
        // Messages are joined with "\n" and no trailing newline. No matches gives an empty string.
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

    /**
     * Returns the type of error.
     * 
     * @return Returns the type of error.
     */
    public Type getType() {
        // A parser or context exception always makes the whole fragment an ERROR.
        if (hasParserException() || hasContextException()) {
            return Type.ERROR;
        } else {
            // Stays null when no mapping or variable entries exist, so callers must handle a null
            // type.
            Type type = null;
            if (hasMappingExceptions()) {
                for (DsqlMappingException mappingException : mappingExceptions) {
                    if (mappingException.isError()) {
                        return Type.ERROR;
                    }
                    // Any entry that is not an error counts as a warning. A later error entry
                    // still returns ERROR at once.
                    type = Type.WARNING;
                }
            }
            if (hasVariableErrors()) {
                for (DsqlVariableError variableError : variableErrors) {
                    if (variableError.isError()) {
                        return Type.ERROR;
                    }
                    type = Type.WARNING;
                }
            }
            return type;
        }
    }

    /**
     * Updates the list of annotations.
     * 
     * @param annotationUpdater Executed to update the list of annotations.
     */
    public void updateAnnotations(AnnotationUpdater annotationUpdater) {
        // add a marker on the script
        if (hasParserException()) {
            FragmentParserException parserException = getParserException();
            // Parser and context problems use the two-argument form with no type key. Variable and
            // mapping entries pass their type's key.
            annotationUpdater.updateAnnotation(parserException.getFragmentError(), parserException.getRange());
        }
        if (hasVariableErrors()) {
            for (DsqlVariableError variableError : variableErrors) {
                annotationUpdater.updateAnnotation(variableError.getType().getKey(), variableError.getMessage(), variableError
                        .getRange());
            }
        }
        if (hasContextException()) {
            DsqlMapContextException contextException = getContextException();
            annotationUpdater.updateAnnotation(contextException.getMessage(), contextException.getRange());
        }
        if (hasMappingExceptions()) {
            // Iterates the read-only view, so the updater cannot change the stored list through
            // it.
            for (DsqlMappingException mappingException : getMappingExceptions()) {
                annotationUpdater.updateAnnotation(mappingException.getType().getKey(), mappingException.getMessage(),
                        mappingException.getRange());
            }
        }

    }
}
