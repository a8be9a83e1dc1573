package org.talend.transform.avro.flattener;

import org.talend.transform.avro.flattener.rules.Branch;

/**
 * Info related to flattening
 * 
 * A column (related to an analysis model node):
 * - can have flattening parameters defined by the rules
 * - are reset when a new schema is processed
 * 
 * Following parameters are defined for loop and union
 * - output mode
 * - concat mode 
 * - first values mode 
 * - main branch
 */
public class FlatteningParams {

    /**
     * Following info is computed by the rules
     */

    /**
     * Output mode
     * If true output must be generated for the array and map.
     */
    private boolean _output = false;
    
    /**
     * Concat mode active
     * If true the concat must be generated for the array and map
     */
    private boolean _concat = false;

    /**
     * First values active
     * If true the first values must be generated for the array and map. 
     */
    private boolean _firstValues = false;

    /**
     * The main branch if exists, output or concat
     */
    private Branch _mainBranch = null;

    /**
     * Reset all back to not set/null
     */
    public void reset() {
        // Must match the field initializers so a reset object reads like a new one. The simulation
        // resets before each rules pass, so flags from an earlier config must not survive.
        _output = false;
        _concat = false;
        _firstValues = false;
        _mainBranch = null;
    }

    /*****************************************************************************************************
     * GETTERS/SETTERS
     */

    public boolean isOutput() {
        return _output;
    }

    public void setOutput(boolean output) {
        _output = output;
    }

    public boolean isConcat() {
        return _concat;
    }

    /**
     * FlattenerSimulation checks concat before first values, so concat wins when both are set.
     */
    public void setConcat(boolean concat) {
        _concat = concat;
    }

    public boolean isFirstValues() {
        return _firstValues;
    }

    public void setFirstValues(boolean firstValues) {
        _firstValues = firstValues;
    }

    public Branch getMainBranch() {
        return _mainBranch;
    }

    public void setMainBranch(Branch mainBranch) {
        _mainBranch = mainBranch;
    }

    /**
     * Export flattening params as string
     */
    public void exportAsString(StringBuilder buf, String sep) {
        // Writes output, concat and first values in that order, with sep between them and none at
        // the end, for example "true;false;false" with sep ";". The main branch is not exported.
        buf.append(_output); buf.append(sep);
        buf.append(_concat); buf.append(sep);
        buf.append(_firstValues);
    }
}
