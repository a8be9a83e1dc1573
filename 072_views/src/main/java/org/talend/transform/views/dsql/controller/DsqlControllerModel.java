package org.talend.transform.views.dsql.controller;

/**
 * This class represents the model of the DSQL Map Editor's controller.
 */
public class DsqlControllerModel {

	// *** Constants ***

	/** Default value of the input sample file path (no sample file) **/
	public static final String NO_INPUT_SAMPLE_FILE_PATH = "";
	
	/** Default name of the input Tab **/
	public static final String DEFAULT_INPUT_NAME = "in";

	
	// *** Fields ***

	/** Sample input file used to configure the input Tab **/
	private String inputSampleFilePath;

	/** Name of the input Tab **/
	private String inputName;
	
	/** Name of the context used for test runs **/
	private String contextForTestRun;

	
	// *** Constructors ***

	public DsqlControllerModel() {
		// Defaults: no sample file, input Tab named "in", and a null context, which means the
		// default context is used.
		this(NO_INPUT_SAMPLE_FILE_PATH, DEFAULT_INPUT_NAME, null);
	}

	public DsqlControllerModel(String inputSampleFilePath, String inputName, String contextForTestRun) {
		super();
		this.inputSampleFilePath = inputSampleFilePath;
		this.inputName = inputName;
		this.contextForTestRun = contextForTestRun;
	}

	
	// *** Methods ***

	/**
	 * This method tells if an input sample file path is configured or not.
	 * 
	 * @return <code>true</code> if a non-empty sample file path could be found, <code>false</code> otherwise
	 */
	public boolean hasInputSampleFilePath() {
		// A blank path such as "  " counts as no sample file, the same as null or empty.
		if ((inputSampleFilePath != null) && (!inputSampleFilePath.trim().isEmpty())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @return the inputSampleFilePath
	 */
	public String getInputSampleFilePath() {
		return inputSampleFilePath;
	}

	/**
	 * @param inputSampleFilePath the inputSampleFilePath to set
	 */
	public void setInputSampleFilePath(String inputSampleFilePath) {
		this.inputSampleFilePath = inputSampleFilePath;
	}

	/**
	 * @return the inputName
	 */
	public String getInputName() {
		return inputName;
	}

	/**
	 * @param inputName the inputName to set
	 */
	public void setInputName(String inputName) {
		this.inputName = inputName;
	}

	/**
	 * Returns the name of the context used for test runs.
	 * 
	 * @return the context name (can be <code>null</code> in case the default context is used)
	 */
	public String getContextForTestRun() {
		return contextForTestRun;
	}

	/**
	 * @param contextForTestRun the contextForTestRun to set
	 */
	public void setContextForTestRun(String contextForTestRun) {
		this.contextForTestRun = contextForTestRun;
	}

	/**
	 * Indicates whether the default context will be used for test runs.
	 * 
	 * @return <code>true</code> if the default context will be used, <code>false</code> otherwise
	 */
	public boolean isDefaultContextForTestRun() {
		// Only null means the default context; an empty name counts as a named context.
		if (this.contextForTestRun == null) {
			return true;
		} else {
			return false;
		}
	}

}
