/*
 * Lays out a job that reads one input file, passes it through a map component and writes each
 * flattened output to its own output component, then wraps the resulting node tree in a JobScript.
 * build() adds the input, the map and one output component per output of the multi-model, then one
 * connection from input to map and one from the map to each output component. Positions are
 * computed in grid units from the config spacings and multiplied by size, so setSize only takes
 * effect if called before build. Component names follow type_index with 1-based indices, and the
 * connections refer to those names, so the two must stay in step.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

import org.talend.transform.flattener.schema.Column;
import org.talend.transform.flattener.schema.FlattenedSchemaModel;
import org.talend.transform.flattener.schema.multi.MultiFlattenedSchemaModel;
import org.talend.transform.flattener.schema.multi.MultiFlattenedSchemaModel.FlattenedOutput;

public class JobScriptBuilder {

	/**
	 * Holds the two characters backslash and double quote; quote() puts it on both sides of every
	 * path value written into a setting.
	 */
	private static final String QUOTE = "\\\"";

	private JobScriptConfig config;
	
	private String mapPath;
	
	private MultiFlattenedSchemaModel multiFSM;

	/**
	 * Scale of one grid unit; every position goes through sized() with it, and each component
	 * definition also receives it through setSize.
	 */
	private int size = 32;
	
	// Grid row of the input and map components, centred on the output rows
	private int mainY;
	
	public JobScriptBuilder(MultiFlattenedSchemaModel multiFSM, String mapPath, JobScriptConfig config) {
		this.multiFSM = multiFSM;
		this.mapPath = mapPath;
		this.config = config;
		this.mainY = computeMainY();
	}

	/**
	 * Integer division truncates; with 2 outputs and vertical spacing 3 this gives (6 + 3 + 2) / 2
	 * = 5, midway between the output rows 2 and 8 from computeY, and with 1 output it gives (3 +
	 * 2) / 2 = 2, the same row as that output.
	 */
	private int computeMainY() {
		// Half the total height taken by the outputs and their spacing
		int n = multiFSM.getNumberOfOutputs();
		return (n * 3 + (n - 1) * config.getVerticalSpacing() + 2) / 2;
	}

	// Grid row of the output component at the given index, considering vertical spacing
	private int computeY(int outputIndex) {
		// Each output takes 3 rows plus the spacing, starting at row 2; index 1 with spacing 3
		// gives 2 + 1 * 6 = 8.
		return 2 + outputIndex * (3 + config.getVerticalSpacing());
	}

	public void setSize(int size) {
		this.size = size;
	}
	
	/**
	 * Components are added before connections, and the input-to-map connection uses the fixed
	 * names that createTFileInputRaw and createTHMap give their components.
	 */
	public JobScript build() {
		JSRootNode root = new JSRootNode();
		root.addComponent(createTFileInputRaw());
		root.addComponent(createTHMap());
		for (int i=0; i<multiFSM.getNumberOfOutputs(); i++) {
			root.addComponent(createOutputComponent(i));
		}

		root.addConnection(new JSConnectionNode(
				"FLOW",								// Connector type
				"row1",								// Connector name
				"tFileInputRaw_1",
				"tFileInputRaw_1",
				"tHMap_1"));
		
		// Resolved once so every output connection targets the same type prefix that
		// createOutputComponent used when naming the output components.
		String outCompType = getOutputCompType();
		for (int i=0; i<multiFSM.getNumberOfOutputs(); i++) {
			FlattenedOutput flatOutput = multiFSM.getFlattenedOutput(i);
			int outputId = i + 1;
			// The connector is named after the flattened output, the same name createTHMap gives
			// the matching schema on the map, and the trailing argument is the 1-based output id.
			JSConnectionNode outConnect = new JSConnectionNode(
					"FLOW",												// Connector type
					flatOutput.getName(),								// Connector name
					flatOutput.getName(),
					"tHMap_1",
					outCompType + "_" + outputId,
					outputId);
			root.addConnection(outConnect);
		}
		
		return new JobScript(root);
	}
	
	/**
	 * Returns the same type strings that createTFileOutputRaw and createTFileOutputDelimited use,
	 * so the connection targets match the component names.
	 */
	private String getOutputCompType() {
		switch(config.getOutputType()) {
		case RAW:
			return "tFileOutputRaw";
		case DELIMITED:
			return "tFileOutputDelimited";
		case MY_SQL:
			break;
		default:
			break;
		
		}
		return null;
	}
	
	private JSComponentNode createTFileInputRaw() {
		JSComponentNode component = new JSComponentNode();

		JSCompDefinitionNode definition = new JSCompDefinitionNode("tFileInputRaw", "tFileInputRaw_1");
		definition.setSize(size);
		// The input sits horizontalSpacing units from the left on the main row; with the defaults
		// (spacing 6, size 32, 2 outputs) that is x = 192, y = 160.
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
		// Places the map one unit past twice the spacing, leaving a gap of spacing + 1 after the
		// input; with spacing 6 this is grid column 13.
		int xPos = 1 + 2 * config.getHorizontalSpacing();
		definition.setPosition(sized(xPos), sized(mainY));
		component.setDefinition(definition);

		JSCompSettingsNode settings = new JSCompSettingsNode();
		settings.addStringSetting("HMAP_PATH", getHMapPath(mapPath));
		settings.addStringSetting("SOURCE_AS_MAP", "false");
		settings.addStringSetting("SOURCE_AS_STRING", "true");
		component.setSettings(settings);

		// The map carries one schema per output, built by createSchema so it matches the schema of
		// the output component it feeds.
		for (int i=0; i<multiFSM.getNumberOfOutputs(); i++) {
			FlattenedOutput flattenedOutput = multiFSM.getFlattenedOutput(i);
			JSSchemaNode schema = createSchema(flattenedOutput.getName(), i);
			component.addSchema(schema);
		}

		return component;
	}

	/**
	 * Example: "/maps/orders.xml" becomes "maps/orders", then quoted; only one leading "/" is
	 * removed, and because backslashes are converted afterwards, a path starting with a backslash
	 * keeps a leading "/".
	 */
	private String getHMapPath(String mapPath) {
		String path = mapPath;

		// Remove prefix "/"
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		// Remove .xml extension (if existing)
		if (path.endsWith(".xml")) {
			path = path.substring(0, path.length() - 4);
		}
		return quote(fixPath(path));
	}

	private String quote(String value) {
		return QUOTE + value + QUOTE;
	}
	
	/**
	 * Turns every backslash separator into a forward slash, so Windows paths come out in the same
	 * form as Unix ones.
	 */
	private String fixPath(String path) {
		return path.replace('\\', '/');
	}

	private JSCompDefinitionNode createOutputDefinition(String type, String name, int outputIndex) {
		JSCompDefinitionNode definition = new JSCompDefinitionNode(type, name);
		definition.setSize(size);
		// Outputs go in the third column, two units past four times the spacing; with spacing 6
		// this is grid column 26, while the row depends on the output index.
		int xPos = 2 + 4 * config.getHorizontalSpacing();
		definition.setPosition(sized(xPos), sized(computeY(outputIndex)));
		return definition;
	}
	
	/**
	 * Chooses the component builder for the configured output type; the result is added to the
	 * root as is.
	 */
	private JSComponentNode createOutputComponent(int outputIndex) {
		switch(config.getOutputType()) {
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

		// A single content column of type id_Object, the same shape as the input component's
		// schema.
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

		// The schema here is the same one createSchema puts on the map for this output, so both
		// ends of the connection agree.
		JSSchemaNode schema = createDISchema(name, outputIndex);
		component.addSchema(schema);
		
		return component;
	}
	
	private JSSchemaNode createSchema(String name, int outputIndex) {
		switch(config.getOutputType()) {
		case MY_SQL:
			break;
		case DELIMITED:
			return createDISchema(name, outputIndex);
		case RAW:
			return createPayloadSchema(name);
		default:
			break;
		
		}
		return null;
	}

	private JSSchemaNode createPayloadSchema(String name) {
		JSSchemaNode schema = new JSSchemaNode(name);
		JSSchemaColumnNode column = new JSSchemaColumnNode("content", "id_Object");
		schema.addColumn(column);
		return schema;
	}
	
	/**
	 * One id_String column per column of this output's flattened schema model, in model order,
	 * whatever the source column types are.
	 */
	private JSSchemaNode createDISchema(String name, int outputIndex) {
		JSSchemaNode schema = new JSSchemaNode(name);
		
		FlattenedOutput flatOutput = multiFSM.getFlattenedOutput(outputIndex);
		FlattenedSchemaModel fsm = flatOutput.getFsm();
		
		for (int i=0; i<fsm.getSize(); i++) {
			Column col = fsm.getColumn(i);
			JSSchemaColumnNode column = new JSSchemaColumnNode(col.getName(), "id_String");
			schema.addColumn(column);
		}

		return schema;
	}
	
	/**
	 * Both output types write to lower-cased output name plus ".csv" inside the output folder;
	 * output "Orders" with folder "C:\out" gives "C:/out/orders.csv", then quoted.
	 */
	private String getOutputFileName(int outputIndex) {
		FlattenedOutput flatOutput = multiFSM.getFlattenedOutput(outputIndex);
		String name = flatOutput.getName().toLowerCase();
		String path = config.getOutputFolderPath() + "/" + name + ".csv";
		
		return quote(fixPath(path));
	}
	
	/**
	 * Converts a grid value to a position by multiplying by size, e.g. 5 * 32 = 160.
	 */
	private int sized(int val) {
		return val * size;
	}
}
