/*
 * Builds the node tree for a job that reads one raw input file, passes it through a tHMap
 * component that uses the given map, and writes each flattened output of the model to its own
 * file. build adds tFileInputRaw_1, tHMap_1 and one output component per output, then the flow
 * connections between them, so the names used in the connections must match the names the create
 * methods give. Canvas positions are grid units derived from the config's spacings and multiplied
 * by size. The input and the map share one middle row, and the outputs are stacked in one column.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

import org.talend.transform.flattener.schema.Column;
import org.talend.transform.flattener.schema.FlattenedSchemaModel;
import org.talend.transform.flattener.schema.multi.MultiFlattenedSchemaModel;
import org.talend.transform.flattener.schema.multi.MultiFlattenedSchemaModel.FlattenedOutput;

public class JobScriptBuilder {

   private static final String QUOTE = "\\\"";

   private JobScriptConfig config;

   private String mapPath;

   private MultiFlattenedSchemaModel multiFSM;

   /**
    * Grid cell size in canvas units; sized() multiplies every position by it, so setSize only
    * takes effect if it is called before build.
    */
   private int size = 32;

   /**
    * Row of the input and map components, fixed in the constructor from the output count and
    * vertical spacing.
    */
   private int mainY;

   public JobScriptBuilder(MultiFlattenedSchemaModel multiFSM, String mapPath,
            JobScriptConfig config) {
      this.multiFSM = multiFSM;
      this.mapPath = mapPath;
      this.config = config;
      this.mainY = computeMainY();
   }

   /**
    * Each output takes 3 rows, plus the spacing between outputs, and the result falls midway
    * between the first and last output rows. With 2 outputs and spacing 3, (6 + 3 + 2) / 2 = 5,
    * halfway between rows 2 and 8; with one output it is 2, level with that output.
    */
   private int computeMainY() {
      int n = multiFSM.getNumberOfOutputs();
      return (n * 3 + (n - 1) * config.getVerticalSpacing() + 2) / 2;
   }

   /**
    * Top row of an output: rows start at 2 and step by 3 + spacing, so spacing 3 gives rows 2, 8
    * and 14.
    */
   private int computeY(int outputIndex) {
      return 2 + outputIndex * (3 + config.getVerticalSpacing());
   }

   public void setSize(int size) {
      this.size = size;
   }

   public JobScript build() {
      JSRootNode root = new JSRootNode();

      root.addComponent(createTFileInputRaw());
      root.addComponent(createTHMap());
      for (int i = 0; i < multiFSM.getNumberOfOutputs(); i++) {
         root.addComponent(createOutputComponent(i));
      }

      // Links the input to the map, using the names that createTFileInputRaw and createTHMap give
      // these components.
      root.addConnection(new JSConnectionNode("FLOW", "row1", "tFileInputRaw_1",
               "tFileInputRaw_1", "tHMap_1"));

      String outCompType = getOutputCompType();
      for (int i = 0; i < multiFSM.getNumberOfOutputs(); i++) {
         FlattenedOutput flatOutput = multiFSM.getFlattenedOutput(i);
         // Output components are numbered from 1, matching the names built in createTFileOutputRaw
         // and createTFileOutputDelimited, and each connection is named after its flattened
         // output.
         int outputId = i + 1;
         JSConnectionNode outConnect = new JSConnectionNode("FLOW", flatOutput.getName(),
                  flatOutput.getName(), "tHMap_1", outCompType + "_" + outputId, outputId);
         root.addConnection(outConnect);
      }
      return new JobScript(root);
   }

   /**
    * Component type used in the connection targets; any type other than RAW or DELIMITED gives
    * null.
    */
   private String getOutputCompType() {
      switch (config.getOutputType()) {
      case RAW:
         return "tFileOutputRaw";
      case DELIMITED:
         return "tFileOutputDelimited";
      default:
         return null;
      }
   }

   private JSComponentNode createTFileInputRaw() {
      JSComponentNode component = new JSComponentNode();
      JSCompDefinitionNode definition = new JSCompDefinitionNode("tFileInputRaw", "tFileInputRaw_1");
      definition.setSize(size);
      // With the default horizontal spacing of 6 and size 32, the input sits at x = 192.
      definition.setPosition(sized(config.getHorizontalSpacing()), sized(mainY));
      component.setDefinition(definition);

      JSCompSettingsNode settings = new JSCompSettingsNode();
      settings.addStringSetting("FILENAME", quote(fixPath(config.getInputFilePath())));
      component.setSettings(settings);

      JSSchemaColumnNode column = new JSSchemaColumnNode("content", "id_Object");
      JSSchemaNode schema = new JSSchemaNode("tFileInputRaw_1");
      schema.addColumn(column);
      component.addSchema(schema);
      return component;
   }

   private JSComponentNode createTHMap() {
      JSComponentNode component = new JSComponentNode();
      JSCompDefinitionNode definition = new JSCompDefinitionNode("tHMap", "tHMap_1");
      definition.setSize(size);
      // The map sits one unit past twice the spacing, e.g. 13 grid units with spacing 6.
      int xPos = 1 + 2 * config.getHorizontalSpacing();
      definition.setPosition(sized(xPos), sized(mainY));
      component.setDefinition(definition);

      JSCompSettingsNode settings = new JSCompSettingsNode();
      settings.addStringSetting("HMAP_PATH", getHMapPath(mapPath));
      settings.addStringSetting("SOURCE_AS_MAP", "false");
      settings.addStringSetting("SOURCE_AS_STRING", "true");
      component.setSettings(settings);

      JSSchemaNode schema;
      // The map gets one schema per output, named after that output and of the same form as the
      // output component's schema.
      for (int i = 0; i < multiFSM.getNumberOfOutputs(); i++) {
         FlattenedOutput flattenedOutput = multiFSM.getFlattenedOutput(i);
         schema = createSchema(flattenedOutput.getName(), i);
         component.addSchema(schema);
      }
      return component;
   }

   /**
    * Drops a leading slash and a trailing .xml, then quotes the rest, so "/maps/orders.xml"
    * becomes maps/orders wrapped in escaped quotes.
    */
   private String getHMapPath(String mapPath) {
      String path = mapPath;
      if (path.startsWith("/")) {
         path = path.substring(1);
      }
      if (path.endsWith(".xml")) {
         path = path.substring(0, path.length() - 4);
      }
      return quote(fixPath(path));
   }

   /**
    * Wraps the value in backslash-escaped double quotes, since QUOTE holds a backslash followed by
    * a quote.
    */
   private String quote(String value) {
      return new StringBuilder(QUOTE).append(value).append(QUOTE).toString();
   }

   /**
    * Turns every backslash into a forward slash, e.g. C:\data\in.json becomes C:/data/in.json.
    */
   private String fixPath(String path) {
      return path.replace('\\', '/');
   }

   private JSCompDefinitionNode createOutputDefinition(String type, String name, int outputIndex) {
      JSCompDefinitionNode definition = new JSCompDefinitionNode(type, name);
      definition.setSize(size);
      // All outputs share one column, 2 + 4 times the spacing, and only their rows differ.
      int xPos = 2 + 4 * config.getHorizontalSpacing();
      definition.setPosition(sized(xPos), sized(computeY(outputIndex)));
      return definition;
   }

   /**
    * MY_SQL and any unlisted type produce no component, only null.
    */
   private JSComponentNode createOutputComponent(int outputIndex) {
      switch (config.getOutputType()) {
      case RAW:
         return createTFileOutputRaw(outputIndex);
      case DELIMITED:
         return createTFileOutputDelimited(outputIndex);
      case MY_SQL:
         return null;
      default:
         return null;
      }
   }

   private JSComponentNode createTFileOutputRaw(int outputIndex) {
      JSComponentNode component = new JSComponentNode();
      String type = "tFileOutputRaw";
      String name = type + "_" + (outputIndex + 1);
      JSCompDefinitionNode definition = createOutputDefinition(type, name, outputIndex);
      component.setDefinition(definition);

      JSCompSettingsNode settings = new JSCompSettingsNode();
      settings.addStringSetting("FILENAME", getOutputFileName(outputIndex));
      component.setSettings(settings);

      JSSchemaNode schema = createPayloadSchema(name);
      component.addSchema(schema);
      return component;
   }

   private JSComponentNode createTFileOutputDelimited(int outputIndex) {
      JSComponentNode component = new JSComponentNode();
      String type = "tFileOutputDelimited";
      String name = type + "_" + (outputIndex + 1);
      JSCompDefinitionNode definition = createOutputDefinition(type, name, outputIndex);
      component.setDefinition(definition);

      JSCompSettingsNode settings = new JSCompSettingsNode();
      settings.addStringSetting("FILENAME", getOutputFileName(outputIndex));
      component.setSettings(settings);

      JSSchemaNode schema = createDISchema(name, outputIndex);
      component.addSchema(schema);
      return component;
   }

   private JSSchemaNode createSchema(String name, int outputIndex) {
      switch (config.getOutputType()) {
      case RAW:
         return createPayloadSchema(name);
      case DELIMITED:
         return createDISchema(name, outputIndex);
      default:
         return null;
      }
   }

   /**
    * A single content column of type id_Object, the same shape as the input schema.
    */
   private JSSchemaNode createPayloadSchema(String name) {
      JSSchemaNode schema = new JSSchemaNode(name);
      JSSchemaColumnNode column = new JSSchemaColumnNode("content", "id_Object");
      schema.addColumn(column);
      return schema;
   }

   /**
    * One id_String column per column of this output's flattened schema, in the model's column
    * order.
    */
   private JSSchemaNode createDISchema(String name, int outputIndex) {
      JSSchemaNode schema = new JSSchemaNode(name);
      FlattenedOutput flatOutput = multiFSM.getFlattenedOutput(outputIndex);
      FlattenedSchemaModel fsm = flatOutput.getFsm();
      for (int i = 0; i < fsm.getSize(); i++) {
         Column col = fsm.getColumn(i);
         JSSchemaColumnNode column = new JSSchemaColumnNode(col.getName(), "id_String");
         schema.addColumn(column);
      }
      return schema;
   }

   /**
    * Lowercases the output name and puts it under the output folder with a .csv extension,
    * whatever the output type: folder /tmp/out and output Orders give /tmp/out/orders.csv, quoted.
    */
   private String getOutputFileName(int outputIndex) {
      FlattenedOutput flatOutput = multiFSM.getFlattenedOutput(outputIndex);
      String name = flatOutput.getName().toLowerCase();
      String path = config.getOutputFolderPath() + "/" + name + ".csv";
      return quote(fixPath(path));
   }

   private int sized(int val) {
      return val * size;
   }

}
