/*
 * Holds the user-editable settings for job-script generation: input file, output folder, output
 * type and the two grid spacings, with their slider bounds and defaults. The copy constructor and
 * apply both go through copy, which transfers every field, so a dialog can edit its own copy and
 * the caller can later apply it back.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

public class JobScriptConfig {
	
	public static final String EMPTY_PATH = "";
	
	/**
	 * Each type's id equals its position in OUTPUT_TYPES, which the dialog relies on to map combo
	 * indices to types and back.
	 */
	public static enum OutputType {
		RAW(0), 
		DELIMITED(1), 
		MY_SQL(2);
		
		private int id;
		
		private OutputType(int id) {
			this.id = id;
		}
		
		public int id() {
			return id;
		}
		
		/**
		 * Linear search by id; returns null when no type has that id, such as a combo selection
		 * index of -1.
		 */
		public static OutputType getType(int id) {
			for (OutputType type : values()) {
				if (type.id() == id) {
					return type;
				}
			}
			return null;
		}
	}
	
	/**
	 * Combo labels in id order; a new type must be added here at the position matching its id.
	 */
	public static final String[] OUTPUT_TYPES = new String[] {
		OutputType.RAW.name(), OutputType.DELIMITED.name(), OutputType.MY_SQL.name()
	};
	
	private String inputFilePath = EMPTY_PATH;
	
	private String outputFolderPath = EMPTY_PATH;

	// Initial output type
	private OutputType outputType = OutputType.RAW;

	public static final int HORIZONTAL_SPACING_MIN_VALUE = 1;
	public static final int HORIZONTAL_SPACING_MAX_VALUE = 12;
	public static final int HORIZONTAL_SPACING_DEFAULT_VALUE = 6;
	// Horizontal spacing in grid unit
	private int horizontalSpacing = HORIZONTAL_SPACING_DEFAULT_VALUE;

	public static final int VERTICAL_SPACING_MIN_VALUE = 1;
	public static final int VERTICAL_SPACING_MAX_VALUE = 6;
	public static final int VERTICAL_SPACING_DEFAULT_VALUE = 3;
	// Vertical spacing in grid unit
	private int verticalSpacing = VERTICAL_SPACING_DEFAULT_VALUE;
	
	public JobScriptConfig() {
	}
	
	public JobScriptConfig(JobScriptConfig config) {
		copy(config);
	}
	
	public void apply(JobScriptConfig config) {
		copy(config);
	}
	
	/**
	 * A field added to this class must also be copied here, or both the copy constructor and apply
	 * will leave it at its default or old value.
	 */
	private void copy(JobScriptConfig config) {
		this.outputType = config.getOutputType();
		this.inputFilePath = config.getInputFilePath();
		this.outputFolderPath = config.getOutputFolderPath();
		this.horizontalSpacing = config.getHorizontalSpacing();
		this.verticalSpacing = config.getVerticalSpacing();
	}
	
	public OutputType getOutputType() {
		return outputType;
	}
	
	public void setOutputType(OutputType outputType) {
		this.outputType = outputType;
	}
	public String getInputFilePath() {
		return inputFilePath;
	}

	public void setInputFilePath(String inputFilePath) {
		this.inputFilePath = inputFilePath;
	}

	public String getOutputFolderPath() {
		return outputFolderPath;
	}

	public void setOutputFolderPath(String outputFolderPath) {
		this.outputFolderPath = outputFolderPath;
	}

	public int getHorizontalSpacing() {
		return horizontalSpacing;
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}

	public int getVerticalSpacing() {
		return verticalSpacing;
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}
	
}
