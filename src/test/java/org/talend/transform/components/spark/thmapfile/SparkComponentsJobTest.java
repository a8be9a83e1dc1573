/*
 * Tests the Spark component nodes of a job against a studio test workspace. Static setup starts
 * the plug-in activators and the editor API once. Each test then builds nodes with sparkNode,
 * creates a map and its structures with createMap where it needs one, and checks what the
 * component derives from them. The tests share the static project, editor API and type node, so
 * studio() must have run before any helper that uses them. The tests cover the parameter strings
 * that tHMapFile and tHConvertFile write and complete, the code generation helper's record paths,
 * components whose map or structure is missing, structure updates after every output is removed,
 * and the map-type page of the tHMapInput wizard.
 */
package org.talend.transform.components.spark.thmapfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Property;
import org.talend.designer.bigdata.avro.AvroRecordStructGenerator;
import org.talend.designer.bigdata.common.IGeneratingProcessHolder;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.transform.common.ui.UiTestSupport;
import org.talend.transform.components.ComponentPlugin;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.controller.ui.ComponentPreferences;
import org.talend.transform.components.controller.ui.MapTypePreference;
import org.talend.transform.components.maps.ComponentMapType;
import org.talend.transform.components.spark.Activator;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.TDMExternalNodeProvider;
import org.talend.transform.components.spark.codegen.THMapUtil;
import org.talend.transform.components.spark.common.model.MapCreationSparkComponentConfiguration;
import org.talend.transform.components.spark.thconvertfile.THConvertFileComponent;
import org.talend.transform.components.spark.thmapinput.THMapInputComponent;
import org.talend.transform.components.spark.thmapinput.wizards.THMapInputWizard;
import org.talend.transform.components.spark.thmaprecord.THMapRecordComponent;
import org.talend.transform.components.spark.utils.StructUtils;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.components.spark.utils.UpdateStructuresTool;
import org.talend.transform.components.utils.MapCreationUtils;
import org.talend.transform.dataflow.common.THConvertFileParms;
import org.talend.transform.dataflow.common.THMapFileParms;
import org.talend.transform.dataflow.common.THMapInputParms;
import org.talend.transform.dependencies.StudioTestWorkspace;
import org.talend.transform.runtime.api.editorcheck.THMapJob;
import org.talend.transform.runtime.api.editorcheck.THMapJob.Column;
import org.talend.transform.runtime.api.editorcheck.THMapJob.Row;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;

/**
 * The tag lets a build select or skip these tests as a group; they all rely on
 * StudioTestWorkspace.
 */
@Tag("osgi-workspace")
class SparkComponentsJobTest {

    /**
     * The BIGDATA workspace project, shared by all tests; every map path such as
     * Jobs/SparkLoad/orders is created inside it.
     */
    private static IProject project;

    /**
     * Set to the project in studio() and handed to map creation and struct creation by createMap.
     */
    private static EditorApi api;

    /**
     * Looked up by number through the runtime's node type manager; createMap passes it for both
     * type arguments of createMapAndStructures.
     */
    private static BaseTypeNode avro;

    /**
     * The order of steps matters: the project comes first, then the activators on the workspace's
     * bundle context, then the editor API, which is pointed at the project, and last the type
     * lookup, which goes through that API's runtime.
     */
    @BeforeAll
    static void studio() throws Exception {
        project = StudioTestWorkspace.currentProject("BIGDATA");
        // the component maps are handed out by the providers the plug-ins' activators make
        new ComponentPlugin().start(StudioTestWorkspace.context());
        // Started on the same bundle context as ComponentPlugin.
        new Activator().start(StudioTestWorkspace.context());
        api = EditorApi.getEditorApi();
        api.setCurrentProject(project);
        avro = api.getRuntime().getNodeTypeManager().getType(179);
    }

    /** A Spark job: its data process gives the Avro schemas of its rows. */
    static class SparkProcess extends Process implements IGeneratingProcessHolder {
        SparkProcess(Property property) {
            super(property);
        }

        /**
         * The constructor reference is the IGeneratingProcess, so each call of its single method
         * builds a new AvroRecordStructGenerator; nothing is kept between calls.
         */
        @Override
        public IGeneratingProcess getOrCreateDataProcess() {
            return AvroRecordStructGenerator::new;
        }
    }

    /**
     * Stub with only the name, the palette type "SPARK", the plug-in extension and null process
     * and icon; the tests' casts of getCurrentTDMNode() show that the name decides which component
     * class a node gives.
     */
    static IComponent component(String name) {
        return new IComponent() {
            public String getName() { return name; }
            public String getPaletteType() { return "SPARK"; }
            public IProcess getProcess() { return null; }
            public ImageDescriptor getIcon32() { return null; }
            public String getPluginExtension() { return "org.talend.transform.components.spark"; }
        };
    }

    /** A Spark component of a job "SparkLoad", with its parameters, connected as given. */
    static TDMExternalNodeProvider sparkNode(String componentName, List<Row> in, List<Row> out, String... parameters) {
        // Each node gets its own process for the job "SparkLoad", so two nodes built in one test
        // never share a process.
        Process process = new SparkProcess(THMapJob.jobProperty("SparkLoad"));
        TDMExternalNodeProvider node = new TDMExternalNodeProvider();
        node.setComponent(component(componentName));
        // For example "tHMapInput" becomes "tHMapInput_1", the last segment of the map path that
        // the wizard test passes.
        node.setUniqueName(componentName + "_1");
        node.setProcess(process);
        node.setIncomingConnections(in);
        node.setOutgoingConnections(out);
        // Registers the node in its process, so anything that walks the process's nodes finds it.
        process.getGraphicalNodes().add(node);
        // Parameters come as name/value pairs; "MAP", "Jobs/SparkLoad/orders" gives one parameter,
        // an odd count throws ArrayIndexOutOfBoundsException on parameters[i + 1], and a value may
        // be null, as SHOW_STORAGE_LEVEL is.
        for (int i = 0; i < parameters.length; i += 2) {
            ElementParameter parameter = new ElementParameter(node);
            parameter.setName(parameters[i]);
            parameter.setValue(parameters[i + 1]);
            node.addElementParameter(parameter);
        }
        return node;
    }

    /** A map from the input connection to the output ones, each output written with Avro. */
    static void createMap(TDMExternalNodeProvider node, String mapPath) throws Exception {
        // The map's input and output structures follow the connections given to sparkNode, one
        // record per Row.
        MapCreationSparkComponentConfiguration configuration = new MapCreationSparkComponentConfiguration(
                node.getIncomingConnections(), node.getOutgoingConnections());
        configuration.setMapType(ComponentMapType.STANDARD_MAP);
        // Wrapping is on for both sides even with a single structure, which is why the record
        // paths the tests expect sit under /InputWrapper and /OutputWrapper.
        configuration.setWrapSingleStructure(ConnectionType.IN, true);
        configuration.setWrapSingleStructure(ConnectionType.OUT, true);
        MapCreationUtils.createMapAndStructures(node, configuration, mapPath, api, project, avro, avro,
                StructUtils.getRecordStructCreator(api, node));
    }

    /**
     * A single input connection "orders" with an Integer id and a Double total.
     */
    static List<Row> orders() {
        return List.of(new Row("orders", new Column("id", "id_Integer"), new Column("total", "id_Double")));
    }

    /**
     * Two outputs in this order, valid then late; the code generation test checks that order.
     */
    static List<Row> outputs() {
        return List.of(new Row("valid", new Column("id", "id_Integer")), new Row("late", new Column("id", "id_Integer")));
    }

    @Test
    void sparkComponentsWriteTheirParameterStrings() throws Exception {
        // This node exists only to give createMap the connections for the map; the tHMapFile node
        // below points at the same map path.
        TDMExternalNodeProvider mapper = sparkNode("tHMapRecord", orders(), outputs(), "MAP", "Jobs/SparkLoad/orders");
        createMap(mapper, "Jobs/SparkLoad/orders");

        // tHMapFile: the wizard's configuration, once saved, is the component's parameter string
        TDMExternalNodeProvider mapFile = sparkNode("tHMapFile", List.of(), List.of(), "MAP", "Jobs/SparkLoad/orders",
                "PARAMS", "", "OUTPUT", "/data/out", "SHOW_STORAGE_LEVEL", null);
        THMapFileComponent component = (THMapFileComponent) mapFile.getCurrentTDMNode();
        UiTestSupport.display(); // the wizard holding the configuration is a JFace wizard
        // Loading must succeed before saving, since saving writes the wizard's configuration into
        // PARAMS, which starts empty.
        assertTrue(component.loadConfiguration());
        component.saveConfiguration();
        String written = (String) mapFile.getElementParameter("PARAMS").getValue();
        THMapFileParms parms = THMapFileParms.fromString(written);
        // Each output record path maps to a folder named after its connection, e.g.
        // /OutputWrapper/valid to valid; the written string is the failure message.
        assertEquals(Map.of("/OutputWrapper/valid", "valid", "/OutputWrapper/late", "late"), parms.getElementPath2Folder(), written);
        // SHOW_STORAGE_LEVEL, created as null, reads TRUE after the configuration is saved.
        assertEquals(Boolean.TRUE, mapFile.getElementParameter("SHOW_STORAGE_LEVEL").getValue());

        // what the generated job reads: the parameters completed with the map's Avro schemas
        THMapFileParms generated = component.getAndValidate(written);
        // Completing the string leaves the folder mapping as written.
        assertEquals(parms.getElementPath2Folder(), generated.getElementPath2Folder());
        assertTrue(generated.getElementPath2AvroSchema().keySet().containsAll(List.of("/OutputWrapper/valid", "/OutputWrapper/late")),
                generated.getElementPath2AvroSchema().toString());
        // "<=>" separates a key from its value in these parameter strings, as "separator<=>|"
        // shows.
        assertTrue(generated.toString().contains("inputAvroSchema<=>"), generated.toString());

        // tHConvertFile: a structure read with Avro gets its schema in the parameters
        TDMExternalNodeProvider convert = sparkNode("tHConvertFile", List.of(), List.of(), "TDM_STRUCTURE",
                "\"Jobs/SparkLoad/orders/orders\"", "PARAMS", "");
        // Only the representations are set; the Avro input is what makes getAndValidate add the
        // structure's schema.
        THConvertFileParms convertParms = new THConvertFileParms();
        convertParms.setInputRep("Avro");
        convertParms.setOutputRep("XML");
        THConvertFileParms completed = ((THConvertFileComponent) convert.getCurrentTDMNode())
                .getAndValidate(convertParms.toString());
        // The added schema carries the structure's name, orders.
        assertTrue(completed.getInputAvroSchema().contains("\"name\":\"orders\""), completed.getInputAvroSchema());
        // The structure path, given with surrounding quotes, is read back without them after
        // getAndValidate.
        assertEquals("Jobs/SparkLoad/orders/orders", convert.getElementParameter("TDM_STRUCTURE").getValue());
    }

    @Test
    void codeGenerationHelperGivesConnectionPaths() throws Exception {
        List<Row> outputs = outputs();
        TDMExternalNodeProvider mapper = sparkNode("tHMapRecord", orders(), outputs, "MAP", "Jobs/SparkLoad/records");
        createMap(mapper, "Jobs/SparkLoad/records");

        // THMapUtil reads the connections and record paths from the mapper node and the map
        // created for it.
        THMapUtil util = new THMapUtil(mapper);
        assertEquals(List.of("orders"), util.getIncomingConnections().stream().map(IConnection::getName).toList());
        assertEquals(List.of("valid", "late"), util.getOutgoingConnections().stream().map(IConnection::getName).toList());
        // An input record path is the wrapper plus the connection name.
        assertEquals("/InputWrapper/orders", util.findInputConnectionRecordPath(mapper.getIncomingConnections().get(0)));
        assertEquals("/OutputWrapper/valid", util.findOutputConnectionRecordPath(outputs.get(0)));
        assertEquals("/OutputWrapper/late", util.findOutputConnectionRecordPath(outputs.get(1)));
        assertEquals(0, THMapUtil.getOutputConnectionType(outputs.get(0)));
        assertEquals("dataFlow", util.getSparkDataFlowName());
    }

    @Test
    void componentsWhoseMapIsGoneStillGiveTheirParameters() throws Exception {
        // the map deleted: the parameters as written, without what the map would add
        TDMExternalNodeProvider mapFile = sparkNode("tHMapFile", List.of(), List.of(), "MAP", "Jobs/SparkLoad/gone", "PARAMS", "");
        // The map at Jobs/SparkLoad/gone is never created; the string's single key still parses,
        // so the separator comes back as "|".
        assertEquals("|", ((THMapFileComponent) mapFile.getCurrentTDMNode()).getAndValidate("separator<=>|").getSeparator());
        TDMExternalNodeProvider mapInput = sparkNode("tHMapInput", List.of(), outputs(), "MAP", "Jobs/SparkLoad/gone", "PARAMS", "");
        assertEquals("|", ((THMapInputComponent) mapInput.getCurrentTDMNode()).getAndValidate("separator<=>|").getSeparator());
        TDMExternalNodeProvider mapRecord = sparkNode("tHMapRecord", orders(), outputs(), "MAP", "Jobs/SparkLoad/gone", "PARAMS", "");
        // For tHMapRecord the connection-to-path entry in the string does not survive: the
        // result's map is empty.
        assertEquals(Map.of(), ((THMapRecordComponent) mapRecord.getCurrentTDMNode())
                .getAndValidate("connectionId2ElementPath<=>valid<=>/OutputWrapper/valid").getConnectionId2ElementPath());

        // tHConvertFile, its structure deleted: its warning (closed) and no schema
        TDMExternalNodeProvider convert = sparkNode("tHConvertFile", List.of(), List.of(), "TDM_STRUCTURE", "Jobs/SparkLoad/gone", "PARAMS", "");
        // The display is needed because the missing structure makes getAndValidate show a warning
        // dialog.
        Display display = UiTestSupport.display();
        List<String> warnings = new ArrayList<>();
        // Records the title of each open shell whose data is a MessageDialog, then closes it, so
        // the dialog getAndValidate opens is closed from the event loop instead of waiting for a
        // user.
        Runnable closeWarnings = () -> Arrays.stream(display.getShells()).filter(shell -> shell.getData() instanceof MessageDialog)
                .forEach(shell -> { warnings.add(shell.getText()); shell.close(); });
        // Runs once, 1000 ms later, while getAndValidate waits on the dialog.
        display.timerExec(1000, closeWarnings);
        THConvertFileParms completed = ((THConvertFileComponent) convert.getCurrentTDMNode())
                .getAndValidate("inputRep<=>Avro<;>outputRep<=>XML");
        // A negative delay cancels the timer if it has not run yet, so it cannot fire in a later
        // test.
        display.timerExec(-1, closeWarnings);
        assertEquals("", completed.getInputAvroSchema());
        // Exactly one warning was closed, and its title is the Avro warning title.
        assertEquals(List.of(Messages.THConvertFileComponent_avro_warnTitle), warnings);
    }

    @Test
    void outputStructuresFollowWhenEveryOutputIsRemoved() throws Exception {
        TDMExternalNodeProvider mapper = sparkNode("tHMapRecord", orders(), outputs(), "MAP", "Jobs/SparkLoad/outputs");
        createMap(mapper, "Jobs/SparkLoad/outputs");
        // Compares the map at that path with a second tHMapRecord node that has the same input but
        // no output connections.
        UpdateStructuresTool tool = new UpdateStructuresTool(Editor.getOrCreateEditor(), project,
                TDMUtils.getMapNode("Jobs/SparkLoad/outputs"), sparkNode("tHMapRecord", orders(), List.of(), "MAP", "Jobs/SparkLoad/outputs"));
        // The map still holds the output records valid and late, which the node no longer has, so
        // an update is due.
        assertTrue(tool.needUpdate());
        // The test passes if update() throws nothing; there is no assertion after it.
        tool.update(); // the record structures of valid and late removed, the map saved
    }

    @Test
    void mapInputWizardShowsItsBannerOnTheMapTypePage() throws Exception {
        // a tHMapInput without map: its wizard creates one and, with no map type remembered, asks for its type first
        TDMExternalNodeProvider mapInput = sparkNode("tHMapInput", List.of(), outputs(), "MAP", "", "PARAMS", "");
        // With no remembered map type, the wizard shows the type selection page.
        ComponentPreferences.setComponentMapTypePreference(MapTypePreference.NONE);
        Shell shell = new Shell(UiTestSupport.display());
        // MAP is empty, so the wizard is given the path at which to create the map, named after
        // the node's unique name.
        THMapInputWizard wizard = new THMapInputWizard(mapInput, new THMapInputParms(), "", "Jobs/SparkLoad/tHMapInput_1");
        try {
            // The wizard is not opened in a dialog, so its pages must be added by hand before
            // getPage can find one.
            wizard.addPages();
            IWizardPage page = wizard.getPage("MapTypeSelection");
            page.createControl(shell);
            // the banner, the map types and the remember-my-choice box
            assertEquals(3, ((Composite) page.getControl()).getChildren().length);
        } finally {
            // Disposing the shell also disposes the page control created on it.
            shell.dispose();
        }
    }
}
