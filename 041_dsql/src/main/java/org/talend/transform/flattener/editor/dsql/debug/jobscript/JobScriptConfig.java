/*
 * Holds the settings for generating a job script: input file, output folder, output type, and the
 * horizontal and vertical grid spacings. The copy constructor and apply both take over all five
 * values from another config. This lets an editor work on a copy and then write the result back.
 * The MIN and MAX constants give the ranges that the configuration dialog's sliders offer; the
 * setters accept any value.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

public class JobScriptConfig {

   public static enum OutputType {

      /**
       * Each id equals the type's position in OUTPUT_TYPES, and the dialog relies on this to map
       * combo indexes to types.
       */
      RAW(0), DELIMITED(1), MY_SQL(2);

      private int id;

      private OutputType(int id) {
         this.id = id;
      }

      public int id() {
         return id;
      }

      /**
       * Linear search by id; an id with no matching type returns null.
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

   public static final String EMPTY_PATH = "";

   public static final String[] OUTPUT_TYPES = { OutputType.RAW.name(), OutputType.DELIMITED.name(),
            OutputType.MY_SQL.name() };

   /**
    * Both paths start empty and stay empty until a setter or copy changes them.
    */
   private String inputFilePath = EMPTY_PATH;

   private String outputFolderPath = EMPTY_PATH;

   private OutputType outputType = OutputType.RAW;

   public static final int HORIZONTAL_SPACING_MIN_VALUE = 1;

   public static final int HORIZONTAL_SPACING_MAX_VALUE = 12;

   public static final int HORIZONTAL_SPACING_DEFAULT_VALUE = 6;

   private int horizontalSpacing = HORIZONTAL_SPACING_DEFAULT_VALUE;

   public static final int VERTICAL_SPACING_MIN_VALUE = 1;

   public static final int VERTICAL_SPACING_MAX_VALUE = 6;

   public static final int VERTICAL_SPACING_DEFAULT_VALUE = 3;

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
    * Copies all five fields, so apply overwrites every setting, including ones the other config
    * left at defaults.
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
