/*
 * Holds the settings a flattener run reads: flags, counts and the parent-column mode, each field
 * starting from its public DEFAULT_ constant, plus a weight-analysis parameter object. The getters
 * and setters store and return values as given, with no range checks. apply overwrites every field
 * of this instance from another config, and getACopy builds a new one the same way. Both give the
 * result its own copy of the weight-analysis parameters but share the immutable enum constant. The
 * simulation in this package copies a config with getACopy, then changes the main-branch depth,
 * first-values and multi-output settings step by step until the estimated column count fits.
 */
package org.talend.transform.avro.flattener;

import org.talend.transform.avro.flattener.analysis.WeightAnalysisParams;

/**
 * This allows to configure how a flattener instance will work.
 */
public class FlattenerConfig {

	/**
	 * Each constant carries a display label. The index helpers below follow declaration order, so
	 * NONE is 0, DIRECT_SIBLINGS 1, ALL_SIBLINGS 2 and AUTO_GEN_FIELD 3. Reordering the constants
	 * changes those indexes.
	 */
	public static enum OutputParentColumns {
	    NONE("None"),
	    DIRECT_SIBLINGS("Direct siblings"),
	    ALL_SIBLINGS("All siblings"),
	    AUTO_GEN_FIELD("Generate column");

	    private String label;

	    private OutputParentColumns(String label) {
	        this.label = label;
        }
	    
	    /**
	     * Human-readable text, for example "Direct siblings" for DIRECT_SIBLINGS; get(String) does
	     * not accept it.
	     */
	    public String getLabel() {
	        return label;
	    }

        /**
         * Matches against the constant identifier, so get("ALL_SIBLINGS") returns ALL_SIBLINGS
         * while the label "All siblings" returns null. An unknown or null name also yields null
         * rather than throwing, so callers must check the result.
         */
        static public OutputParentColumns get(String name) {
            for (OutputParentColumns value : OutputParentColumns.values()) {
                if (value.name().equals(name)) {
                    return value;
                }
            }
            return null;
        }

        /**
         * Indexes straight into values(), so get(2) is ALL_SIBLINGS. Any index below 0 or above 3
         * throws ArrayIndexOutOfBoundsException instead of returning null.
         */
        static public OutputParentColumns get(int index) {
            return OutputParentColumns.values()[index];
        }

        /**
         * A linear search by identity that gives the same number as ordinal() for any constant. A
         * null argument matches nothing and returns -1, which get(int) would reject.
         */
        static public int getIndex(OutputParentColumns value) {
            OutputParentColumns[] values = OutputParentColumns.values();
            for (int i=0; i<values.length; i++) {
                if (values[i] == value) {
                    return i;
                }
            }
            return  -1;
        }
	}

    // ***********************************************************************************************
    // DEFAULT FACTORY
    
    public static FlattenerConfig getDefaultConfig() {
        // Each call builds a fresh instance whose fields hold the DEFAULT_ values, so callers may
        // change it without touching other configs. The weight-analysis object, described at its
        // field, is the one exception.
        return new FlattenerConfig();
    }

    // ***********************************************************************************************
    // INCLUDE DOCUMENTATION

    public static final boolean DEFAULT_INCLUDE_DOCUMENTATION = true;
    
    /**
     * Export the documentation from the schema when generating the columns if documentation is available
     */
    private boolean _includeDocumentation = DEFAULT_INCLUDE_DOCUMENTATION;
    
    public boolean isIncludeDocumentation() {
        return _includeDocumentation;
    }

    public void setIncludeDocumentation(boolean includeDocumentation) {
        _includeDocumentation = includeDocumentation;
    }

    // ***********************************************************************************************
    // CLEANUP COLUMN NAMES
    
    public static final boolean DEFAULT_CLEANUP_COLUMN_NAMES = true;
    
    /**
     * Change the column names to have short and readable names
     */
    private boolean _cleanupColumnNames = DEFAULT_CLEANUP_COLUMN_NAMES;
    public boolean isCleanupColumnNames() {
    	return _cleanupColumnNames;
    }
    public void setCleanupColumnNames(boolean cleanupColumnNames) {
    	_cleanupColumnNames = cleanupColumnNames;
    }

    // ***********************************************************************************************
    // USE MANUAL SETTINGS

    public static final boolean DEFAULT_USE_MANUAL_SETTINGS = false;
    
    /**
 * Indicates if the flattener instance use automatic strategy of specific handling defined by user
 */
    private boolean _useManualSettings = DEFAULT_USE_MANUAL_SETTINGS;
    
    public boolean isUseManualSettings() {
        return _useManualSettings;
    }

    public void setUseManualSettings(boolean useManualSettings) {
        _useManualSettings = useManualSettings;
    }

    // ***********************************************************************************************
    // ALLOW MULTIPLE OUTPUT FOR LOOP

    public static final boolean DEFAULT_ALLOW_MULTI_OUTPUT_FOR_LOOP = false;
    
    /**
 * Allow multiple output for loop.
 */
    private boolean _allowMultiOutputForLoop = DEFAULT_ALLOW_MULTI_OUTPUT_FOR_LOOP;
    
    public boolean isAllowMultiOutputForLoop() {
        return _allowMultiOutputForLoop;
    }

    public void setAllowMultiOutputForLoop(boolean allowMultiOutput) {
        _allowMultiOutputForLoop = allowMultiOutput;
    }

    // ***********************************************************************************************
    // ALLOW MULTIPLE OUTPUT FOR UNION
    
    public static final boolean DEFAULT_ALLOW_MULTI_OUTPUT_FOR_UNION = false;
    
    /**
 * Allow multiple output for union type.
 */
    private boolean _allowMultiOutputForUnion = DEFAULT_ALLOW_MULTI_OUTPUT_FOR_UNION;
    
    public boolean isAllowMultiOutputForUnion() {
        return _allowMultiOutputForUnion;
    }

    public void setAllowMultiOutputForUnion(boolean allowMultiOutput) {
        _allowMultiOutputForUnion = allowMultiOutput;
    }

    // ***********************************************************************************************
    // MAX NUMBER OF OUTPUT 
    
    public static final int DEFAULT_MAX_NUMBER_OF_OUTPUT = 20;
    
    /**
     * Max number of output defined for a loop or union
     */
    private int _maxNumberOfOutput = DEFAULT_MAX_NUMBER_OF_OUTPUT;
    
    public int getMaxNumberOfOutput() {
        return _maxNumberOfOutput;
    }

    /**
     * No bounds check; any int, including zero or a negative value, is stored as given.
     */
    public void setMaxNumberOfOutput(int maxNumberOfOutput) {
        _maxNumberOfOutput = maxNumberOfOutput;
    }

    // ***********************************************************************************************
    // OUTPUT PARENT COLUMNS

    public static final OutputParentColumns DEFAULT_OUTPUT_PARENT_COLUMNS = OutputParentColumns.DIRECT_SIBLINGS;
    
    /**
     * Indicates if parent columns are included into flattened columns
     */
    private OutputParentColumns _outputParentColumns = DEFAULT_OUTPUT_PARENT_COLUMNS;
    
    public OutputParentColumns getOutputParentColumns() {
        return _outputParentColumns;
    }

    public void setOutputParentColumns(OutputParentColumns outputParentColumns) {
        _outputParentColumns = outputParentColumns;
    }

    // ***********************************************************************************************
    // ALLOW CONCAT 

    public static final boolean DEFAULT_ALLOW_CONCAT = false;
    
    /**
     * Indicates if concat option is allowed
     */
    private boolean _allowConcat = DEFAULT_ALLOW_CONCAT;
    
    public boolean isAllowConcat() {
        return _allowConcat;
    }

    public void setAllowConcat(boolean allowConcat) {
        _allowConcat = allowConcat;
    }

    // ***********************************************************************************************
    // NUMBER OF FIRST VALUES
    
    public static final int DEFAULT_NBR_OF_FIRST_VALUES = 5;
    
    /**
     * Number of first values used to create schema columns
     */
    private int _nbrOfFirstValues = DEFAULT_NBR_OF_FIRST_VALUES;
    
    public int getNbrOfFirstValues() {
        return _nbrOfFirstValues;
    }

    /**
     * No bounds check. In the simulation the first-values loop runs from 1 to this count, so 0 or
     * a negative count adds no columns for an array or map in first-values mode.
     */
    public void setNbrOfFirstValues(int nbrOfFirstValues) {
        _nbrOfFirstValues = nbrOfFirstValues;
    }

    // ***********************************************************************************************
    // PRIORITY TO MAX OCCURS IF DEFINED
    
    public static final boolean DEFAULT_PRIORITY_TO_MAX_OCCURS_IF_DEFINED = true;
    
    /**
     * Priority to Avro max occurs value, if defined, when using first values option. 
     */
    private boolean _priorityToMaxOccursIfDefined = DEFAULT_PRIORITY_TO_MAX_OCCURS_IF_DEFINED;
    
    /**
     * Read together with nbrOfFirstValues when an array node has a maxOccurs of 0 or more. If
     * true, the repetition count becomes maxOccurs; if false, it is the smaller of the two. With 5
     * first values and maxOccurs 8, the count is 8 when true and 5 when false; with maxOccurs 3,
     * both give 3. Map nodes ignore maxOccurs in the simulation.
     */
    public boolean isPriorityToMaxOccursIfDefined() {
        return _priorityToMaxOccursIfDefined;
    }

    public void setPriorityToMaxOccursIfDefined(boolean priorityToMaxOccursIfDefined) {
        _priorityToMaxOccursIfDefined = priorityToMaxOccursIfDefined;
    }

    // ***********************************************************************************************
    // WEIGHT ANALYSIS
    
    public static final WeightAnalysisParams DEFAULT_WEIGHT_ANALYSIS_PARAMS = new WeightAnalysisParams();

    /**
     * Starts as the one static default object, shared by every instance built with new or
     * getDefaultConfig until apply or getACopy replaces it with a copy. Changing that object
     * through the getter therefore reaches all instances that still share it.
     */
    private WeightAnalysisParams _weightAnalysisParams = DEFAULT_WEIGHT_ANALYSIS_PARAMS;

    /**
     * Returns the held object itself, not a copy, so edits made through it change this config.
     */
    public WeightAnalysisParams getWeightAnalysisParams() {
        return _weightAnalysisParams;
    }

    /**
     * Stores the reference as given. A null here makes a later getACopy on this config, or apply
     * from it, throw a NullPointerException.
     */
    public void setWeightAnalysisParams(WeightAnalysisParams weightAnalysisParams) {
        _weightAnalysisParams = weightAnalysisParams;
    }

    // ***********************************************************************************************
    // ALLOW MAIN BRANCH MAX LOOP DEPTH
    
    public static final boolean DEFAULT_ALLOW_MAIN_BRANCH_MAX_LOOP_DEPTH = true;

    /**
     * allowMainBranchMaxLoopDepth : Add multiple output to main branch. 
     */
    private boolean _allowMainBranchMaxLoopDepth = DEFAULT_ALLOW_MAIN_BRANCH_MAX_LOOP_DEPTH;
    
    public boolean isAllowMainBranchMaxLoopDepth() {
        return _allowMainBranchMaxLoopDepth;
    }

    public void setAllowMainBranchMaxLoopDepth(boolean allowMainBranchMaxLoopDepth) {
        _allowMainBranchMaxLoopDepth = allowMainBranchMaxLoopDepth;
    }

    // ***********************************************************************************************
    // MAIN BRANCH MAX LOOP DEPTH

    public static final int DEFAULT_MAIN_BRANCH_MAX_LOOP_DEPTH = 1;

    /**
     * mainBranchMaxLoopDepth : Max loop depth on main branch. 
     */
    private int _mainBranchMaxLoopDepth = DEFAULT_MAIN_BRANCH_MAX_LOOP_DEPTH;
    
    public int getMainBranchMaxLoopDepth() {
        return _mainBranchMaxLoopDepth;
    }

    /**
     * Stored without checks. The simulation sets it to 1, 2 and so on up to the analysis model's
     * maximum loop depth, testing each value. It then turns main-branch depth off with
     * setAllowMainBranchMaxLoopDepth(false).
     */
    public void setMainBranchMaxLoopDepth(int mainBranchMaxLoopDepth) {
        _mainBranchMaxLoopDepth = mainBranchMaxLoopDepth;
    }

    // ***********************************************************************************************
    // OUTPUT_BRANCH DEPTH HIGH THRESHOLD

    /**
     * outputBranchDepthThreshold : Depth level from which the depth is HIGH. 
     */
    public static final int DEFAULT_OUTPUT_BRANCH_DEPTH_THRESHOLD = 2;

    private int _outputBranchDepthThreshold = DEFAULT_OUTPUT_BRANCH_DEPTH_THRESHOLD;
    
    public int getOutputBranchDepthThreshold() {
        return _outputBranchDepthThreshold;
    }

    public void setOutputBranchDepthThreshold(int outputBranchDepthThreshold) {
        _outputBranchDepthThreshold = outputBranchDepthThreshold;
    }

    // ***********************************************************************************************
    // OPERATIONS
    
    /**
     * Apply another config into this one.
     * The values of the argument are applied to the current instance.
     */
    public void apply(FlattenerConfig config) {
        // Overwrites every field from the argument, so none of this instance's own settings
        // survive. A null argument throws a NullPointerException at this first read. A field added
        // to the class must be copied here and in getACopy; otherwise applied configs and copies
        // keep its default.
        _useManualSettings = config._useManualSettings;
        _allowConcat = config._allowConcat;
        _allowMainBranchMaxLoopDepth = config._allowMainBranchMaxLoopDepth;
        _allowMultiOutputForLoop = config._allowMultiOutputForLoop;
        _allowMultiOutputForUnion = config._allowMultiOutputForUnion;
        _cleanupColumnNames = config._cleanupColumnNames;
        _includeDocumentation = config._includeDocumentation;
        _mainBranchMaxLoopDepth = config._mainBranchMaxLoopDepth;
        _maxNumberOfOutput = config._maxNumberOfOutput;
        _nbrOfFirstValues = config._nbrOfFirstValues;
        _outputBranchDepthThreshold = config._outputBranchDepthThreshold;
        // Enum constants are immutable singletons, so sharing the reference is enough.
        _outputParentColumns = config._outputParentColumns;
        _priorityToMaxOccursIfDefined = config._priorityToMaxOccursIfDefined;
        // Copied rather than shared, so later edits to the source's weight parameters do not reach
        // this config.
        _weightAnalysisParams = config._weightAnalysisParams.getACopy();
    }

    /**
     * Returns a copy of the config
     */
    public FlattenerConfig getACopy() {
        // Starts from defaults and then overwrites each field, so the result matches this instance
        // field for field. Only the weight-analysis parameters become a separate object.
        FlattenerConfig copy = new FlattenerConfig();
        copy._useManualSettings = _useManualSettings;
        copy._allowConcat = _allowConcat;
        copy._allowMainBranchMaxLoopDepth = _allowMainBranchMaxLoopDepth;
        copy._allowMultiOutputForLoop = _allowMultiOutputForLoop;
        copy._allowMultiOutputForUnion = _allowMultiOutputForUnion;
        copy._cleanupColumnNames = _cleanupColumnNames;
        copy._includeDocumentation = _includeDocumentation;
        copy._mainBranchMaxLoopDepth = _mainBranchMaxLoopDepth;
        copy._maxNumberOfOutput = _maxNumberOfOutput;
        copy._nbrOfFirstValues = _nbrOfFirstValues;
        copy._outputBranchDepthThreshold = _outputBranchDepthThreshold;
        copy._outputParentColumns = _outputParentColumns;
        copy._priorityToMaxOccursIfDefined = _priorityToMaxOccursIfDefined;
        copy._weightAnalysisParams = _weightAnalysisParams.getACopy();
        return copy;
    }

}
