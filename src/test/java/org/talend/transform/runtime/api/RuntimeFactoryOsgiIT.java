/*
 * Starts child Java processes to check RuntimeFactory with a class path of its own: java() builds
 * the command line, command() adds OSDT_HOME and an instance area under the temporary folder, and
 * output() reads the merged console output within two minutes and requires exit code 0.
 * runtimeArguments() exports the map orders of project Shop into dir/project and writes
 * dir/in.xml, so it has to run before any child looks for them. Caller classes are copied from
 * target/test-classes into dir/caller, so a child sees them beside the API jar only. The editor
 * test builds a sample project of EMF property files and a copy of the install area with one extra
 * check bundle, then searches the editor's log for the lines that bundle prints.
 */
package org.talend.transform.runtime.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.properties.FileItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.transform.dsql.common.CommonDsqlMapUtilsTest;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.avsc.DSQLMapAvscGenerator;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.runtime.api.editorcheck.WorkbenchJobsCheck;
import org.talend.transform.runtime.lib.XQueryMapTestSupport;
import org.talend.transform.schema.SchemaExternalConstants.Representation;
import org.talend.transform.views.model.transform.TransformFactory;

/**
 * RuntimeFactory's main and createRuntime(), as the README starts them: the runtime API's bundle alone on the class path,
 * the install area of the package phase as OSDT_HOME; the launcher jar alone, without OSDT_HOME.
 */
class RuntimeFactoryOsgiIT {

    /**
     * Resolved against the working directory; apiJar, command and installWithCheck all read from
     * it, so the package phase must have filled it before these tests run.
     */
    static final Path INSTALL = Path.of("target", "osdt").toAbsolutePath();

    /**
     * New for each test: it holds the exported project, in.xml, out.xml, the copied caller classes
     * and the workspace, and it is also the children's java.io.tmpdir.
     */
    @TempDir
    Path dir;

    @Test
    void runtimeApplicationRunsAMapInTheFramework() throws Exception {
        // The child gets the -runtime arguments, and output() has already failed the test unless
        // the child exits with 0.
        String output = output(command(INSTALL, runtimeArguments()));
        // The map's real result is dir/out.xml; the console output serves only as the failure
        // message.
        assertEquals(XQueryMapTestSupport.XML_OUT, mapOutput(), output);
    }

    /** The launcher jar alone on the class path, no OSDT_HOME: RuntimeFactory unpacks the install area from its .osdt/ content. */
    @Test
    void launcherJarRunsAMapWithoutInstallArea() throws Exception {
        // java.io.tmpdir points into dir, so whatever the child unpacks into its temporary
        // directory stays inside this test's folder.
        String output = output(java(List.of("-Djava.io.tmpdir=" + dir), Path.of("target", "osdt-launcher.jar").toString(),
                RuntimeFactory.class.getName(), runtimeArguments()));
        assertEquals(XQueryMapTestSupport.XML_OUT, mapOutput(), output);
    }

    /**
     * createRuntime() of a caller with the runtime API's bundle alone on its class path: the host's application
     * com.valtano.transform.runtime.engine gives the engine from the framework.
     */
    @Test
    void createRuntimeGivesTheCallerTheEngineOfTheFramework() throws Exception {
        // contains rather than equals, since the child's console can carry other lines besides the
        // one Caller prints.
        String output = runCaller(Caller.class);

        // "uses left: 0" means closeRuntime, after the caller's single createRuntime, reports no
        // use left.
        assertTrue(output.contains("OK: true, output: " + XQueryMapTestSupport.XML_OUT + ", uses left: 0"), output);
    }

    /** The caller of {@link #createRuntimeGivesTheCallerTheEngineOfTheFramework}: runs the map orders of the project folder given. */
    public static class Caller {
        public static void main(String[] args) throws Exception {
            // args[0] is the path of dir/project that runCaller passes as the only program
            // argument.
            String run = runOrders(RuntimeFactory.createRuntime(), args[0]);
            // The count is printed before shutdownEclipse, so the printed number is the one
            // closeRuntime returned for this caller's single use.
            System.out.println(run + ", uses left: " + RuntimeFactory.closeRuntime());
            RuntimeFactory.shutdownEclipse();
        }

        /** The map orders of the project folder given run by the engine: "OK: true, output: ..." */
        static String runOrders(RuntimeEngine engine, String project) throws Exception {
            // The returned project name is not needed here, since the map path below names the
            // project directly.
            engine.addProjectUri(new File(project).toURI());
            MapExecutionContext context = engine.getMapExecutionContext();
            context.setSource(new StreamSource(new StringReader(XQueryMapTestSupport.XML_IN)));
            StringWriter out = new StringWriter();
            context.setResult(new StreamResult(out));
            // Same map path as the -map argument in runtimeArguments: project, then the Maps
            // folder, then the map name.
            ExecutionStatus status = engine.getMapRuntime("/Shop/Maps/orders").run(context);
            return "OK: " + status.isOK() + ", output: " + out;
        }
    }

    /** The last use counted down with countdownCloseRuntime, createRuntime() starts the framework again and gives a new engine. */
    @Test
    void createRuntimeAfterTheLastUseGivesANewEngine() throws Exception {
        // Only CountdownCaller's main runs; Caller is copied as well because CountdownCaller calls
        // Caller.runOrders.
        String output = runCaller(CountdownCaller.class, Caller.class);

        assertTrue(output.contains("new engine: true, OK: true, output: " + XQueryMapTestSupport.XML_OUT), output);
    }

    /** The caller of {@link #createRuntimeAfterTheLastUseGivesANewEngine}: counts its use down, then runs the map orders. */
    public static class CountdownCaller {
        public static void main(String[] args) throws Exception {
            RuntimeEngine first = RuntimeFactory.createRuntime();
            // Counting down the only use of first ends it, so the next createRuntime has to start
            // the framework again.
            RuntimeFactory.countdownCloseRuntime(first);
            RuntimeEngine engine = RuntimeFactory.createRuntime();
            String run = Caller.runOrders(engine, args[0]);
            // True only if the second engine is a different object and is not closed, which covers
            // both a reused engine and a dead one.
            System.out.println("new engine: " + (engine != first && !engine.isClosed()) + ", " + run);
            RuntimeFactory.shutdownEclipse();
        }
    }

    /**
     * The output of the first caller's main, run with the runtime API's bundle alone, the callers' classes and the install
     * area, on the exported map dir/project.
     */
    private String runCaller(Class<?>... callers) throws Exception {
        // Called only for its side effects, the exported project and in.xml under dir; the
        // argument array is discarded.
        runtimeArguments();
        for (Class<?> caller : callers) {
            // Built from the binary name, so a nested class such as RuntimeFactoryOsgiIT$Caller
            // keeps its dollar sign and sits in its package's folders.
            String file = caller.getName().replace('.', '/') + ".class";
            // The package folders do not exist yet in the fresh temporary folder.
            Files.createDirectories(dir.resolve("caller").resolve(file).getParent());
            Files.copy(Path.of("target", "test-classes", file), dir.resolve("caller").resolve(file));
        }
        // callers[0] is the main class and the others are only on the class path; OSDT_HOME points
        // the API at the shared install area.
        return output(java(List.of("-D" + RuntimeFactory.OSDT_HOME_VAR + "=" + INSTALL, "-Djava.io.tmpdir=" + dir),
                apiJar() + File.pathSeparator + dir.resolve("caller"), callers[0].getName(), dir.resolve("project").toString()));
    }

    /** The arguments of -runtime that run the exported XML map dir/project on dir/in.xml into dir/out.xml. */
    private String[] runtimeArguments() throws IOException {
        XQueryMapTestSupport.exportMap(dir.resolve("project"), "Shop", "orders", XQueryMapTestSupport.XQUERY,
                XQueryMapTestSupport.ioConfig(Direction.INPUT, XQueryMapTestSupport.xml(true)),
                XQueryMapTestSupport.ioConfig(Direction.OUTPUT, XQueryMapTestSupport.xml(false)));
        Path in = Files.writeString(dir.resolve("in.xml"), XQueryMapTestSupport.XML_IN);
        // dir/out.xml is not created here; only a successful map run writes it.
        return new String[] { "-runtime", "-project", dir.resolve("project").toString(), "-map", "/Shop/Maps/orders", "-in", in.toString(),
            "-out", dir.resolve("out.xml").toString() };
    }

    private String mapOutput() throws IOException {
        // Missing output gives null, so the assertion fails with the child's console text instead
        // of an exception from reading a missing file.
        return Files.exists(dir.resolve("out.xml")) ? Files.readString(dir.resolve("out.xml")) : null;
    }

    /** The output of the process, which ends within two minutes with 0. */
    private static String output(ProcessBuilder command) throws Exception {
        Process process = command.start();
        // Reading to the end before waitFor keeps the child from blocking on a full pipe; the
        // timeout stops this wait after two minutes.
        String output = assertTimeoutPreemptively(Duration.ofMinutes(2), () -> new String(process.getInputStream().readAllBytes()));
        // The whole output is the failure message, so a non-zero exit shows what the child
        // printed.
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    /**
     * The editor on the sample project, with the test-only plug-in of {@link WorkbenchJobsCheck} added to the
     * install area: the bundles, the DSQL map in its editor and its test run, the Data Mapper view and its item
     * actions, the new map wizards.
     */
    @Test
    void editorRunsItsJobsOnTheSampleProject() throws Exception {
        // Without a display the test is skipped rather than failed.
        assumeTrue(System.getenv("DISPLAY") != null, "the editor needs a display (Xvfb)");
        // A fixed folder under target, named SHOP, that sampleProject deletes and rebuilds on
        // every run.
        Path project = sampleProject(Path.of("target", "sample-project", "SHOP").toAbsolutePath());
        Path log = dir.resolve("editor.log");
        // A separate install area under dir keeps the shared one unchanged; the output goes to a
        // log file, so nothing has to drain a pipe while the editor runs.
        Process process = command(installWithCheck(dir.resolve("osdt")), "-editor", project.toString(), "-consoleLog")
                .redirectOutput(log.toFile()).start();
        try {
            // The editor is given up to four minutes; its exit status is not checked, because only
            // the lines in the log count.
            process.waitFor(4, TimeUnit.MINUTES);
        } finally {
            // In every case the process is killed and waited for, so the log is complete before it
            // is read.
            process.destroyForcibly().waitFor();
        }
        String output = Files.readString(log);
        // Split into whole lines, so each expected line below has to match a complete line
        // exactly.
        List<String> lines = output.lines().collect(Collectors.toList());

        assertTrue(lines.contains("Workbench window open: Data Mapper") && lines.contains("check done"), output);
        // Framework log entries beginning with !ENTRY and any check failure must all be absent;
        // listing them in the assertion shows what went wrong.
        assertEquals(List.of(), lines.stream().filter(l -> l.startsWith("!ENTRY") || l.startsWith("check failed")
                || l.startsWith("check bundle not") || l.startsWith("check class not")).collect(Collectors.toList()), output);
        // Each expected line is asserted on its own, so a failure names the line that is missing.
        for (String line : new String[] { "check editor: org.talend.transform.dsql.map.editor.DsqlMapEditor orders",
                "check editor trees: in -> out",
                "check test run view: /SHOP/Sample Data/orders.json",
                "check test run: " + ORDERS_OUT,
                "check data mapper view: Data Mapper > Maps > orders.dsqlmap",
                "check data mapper view: Data Mapper > Structures > orders.avsc",
                "check data mapper view: Data Mapper > Sample Data > orders.json",
                "check item menu orders.dsqlmap: [Rename, Duplicate, Delete, Copy, Export Items, Properties]",
                "check item paste: [orders.dsqlmap, orders_0.1.properties] logged []", "check item save: logged []",
                "check item rename: done [returns.dsqlmap, returns_0.1.properties] logged []",
                "check item rename to a name taken: refused: The name orders is already in use.",
                "check item paste to a name taken: [orders.dsqlmap, orders_0.1.properties, orders_copy.dsqlmap, orders_copy_0.1.properties, "
                        + "returns.dsqlmap, returns_0.1.properties]",
                "check item delete: dialogs [] deleted true logged []", "check item view: [Data Mapper > Maps > sales]",
                "check create menu: Structure, Map, Namespace Container, Database",
                "check create menu new map: /SHOP/Maps/ordersFlat.xml",
                "check create menu data mapper view: Data Mapper > Maps > ordersFlat.xml",
                "check create menu data mapper view: Data Mapper > Maps > plainmap.xml",
                "check create menu data mapper view: Data Mapper > Structures > parts.avsc",
                "check relations: ordersFlat.xml -> orders.avsc, orders_flat.avsc",
                "check export with dependencies: Maps/orders.dsqlmap, Structures/items.avsc, Structures/orders.avsc",
                "check new map wizard Flattening map: NewFlatteningXmlMapWizard [newNode, Structure, newNode, REMEditorPage, "
                        + "MultiOutputsEditorPage, SchemaWeight]",
                "check new map wizard Unflattening map: NewUnflatteningMapWizard [newNode, Structure, newNode, UnflattenerEditor]" }) {
            // A line of the test run carries ORDERS_OUT, the map's JSON result for ORDERS_IN.
            assertTrue(lines.contains(line), line + " in\n" + output);
        }
        // The mapping and script view lines are checked separately because their order matters
        // there too.
        assertMappingLinesAndScriptView(lines, output);
    }

    /** The lines of WorkbenchJobsCheck.checkMappingLinesAndScriptView, in their order. */
    static void assertMappingLinesAndScriptView(List<String> lines, String output) {
        // The mapper's sources and targets, the same before and after the drop.
        String mapped = "orders (0:*), id, lines (0:*) -> items (0:*), order, sku, total";
        String query = "SELECT { items = ( FROM in.orders AS o UNNEST o.lines AS l SELECT { order = o.id, sku = l.sku, total = twice(l.price) } ) }";
        // The full script is the query preceded by the WITH definition of twice, which the query
        // calls for total.
        String script = "WITH twice(x) = x * 2 " + query;
        // Only lines with the two prefixes are kept and compared as a list, so their count and
        // order must match exactly: GenerateParamExprAction shows the bare query first, then the
        // full script, and ClearDsqlScriptAction leaves an empty script.
        assertEquals(List.of("check mapper lines: " + mapped, "check script view: " + script,
                "check script view CopyScriptToClipboardAction: " + script, "check script view GenerateParamExprAction: " + query,
                "check script view GenerateParamExprAction: " + script, "check script view SynchronizeDsqlScriptAction: " + script,
                "check script view ClearDsqlScriptAction: ", "check script view RefreshDsqlScriptAction: " + script,
                "check script view SynchronizeDsqlScriptAction: " + script, "check mapper drop: total = o.id",
                "check mapper lines after the drop: " + mapped),
                lines.stream().filter(l -> l.startsWith("check mapper") || l.startsWith("check script view")).collect(Collectors.toList()), output);
    }

    /** The editor without a project folder, in a workspace without a project: refused, with what it needs. */
    @Test
    void editorWithoutAProjectIsRefused() throws Exception {
        // No project folder is given, and the workspace under dir holds no project.
        Process process = command(INSTALL, "-editor").start();
        String output = assertTimeoutPreemptively(Duration.ofMinutes(2), () -> new String(process.getInputStream().readAllBytes()));

        // Exit code 2 marks the refusal, unlike the 0 that output() requires.
        assertEquals(2, process.waitFor(), output);
        assertTrue(output.contains("-editor needs a project folder (one holding talend.project)"), output);
    }

    /**
     * One order o1 with one line of sku a at price 1.25.
     */
    static final String ORDERS_IN = "{\"orders\": [{\"id\": \"o1\", \"lines\": [{\"sku\": \"a\", \"price\": \"1.25\"}]}]}";

    /**
     * twice doubles the price, 1.25 × 2, giving the total "2.50".
     */
    static final String ORDERS_OUT = "{\"items\":[{\"order\":\"o1\",\"sku\":\"a\",\"total\":\"2.50\"}]}";

    /**
     * An exported project (folder named after the project): its project file, the DSQL map Maps/orders.dsqlmap
     * (JSON orders to items) with its input and output structures Structures/orders.avsc and items.avsc (the Avro
     * schemas of the map's sides, as the host stand-in reads structures), the sample Sample Data/orders.json, the items' property files, and the map's sample in the
     * dependency index.
     */
    static Path sampleProject(Path folder) throws IOException {
        if (Files.exists(folder)) {
            try (Stream<Path> files = Files.walk(folder)) {
                // Sorted in reverse, each path comes before its parent, so files are removed
                // before the folders that hold them.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        // The folder's name becomes the project name, SHOP in the editor test, and every workspace
        // path below starts with it.
        String name = folder.getFileName().toString();
        // Structure paths are workspace paths, /SHOP/Structures/orders.avsc and
        // /SHOP/Structures/items.avsc in the editor test.
        DSQLMap map = CommonDsqlMapUtilsTest.ordersMap().setInputStructurePath("/" + name + "/Structures/orders.avsc")
                .setOutputStructurePath("/" + name + "/Structures/items.avsc");
        // One JSON representation configuration serves both the input and the output side.
        String json = new JsonRepConfig().getJSONObject().toString();
        ((DSQLMapElemBase<?>) map.getInputMapElem()).setRepresentation(new DSQLMapElemRepresentation(Representation.JSON, json));
        ((DSQLMapElemBase<?>) map.getOutputMapElem()).setRepresentation(new DSQLMapElemRepresentation(Representation.JSON, json));
        Files.createDirectories(folder.resolve("Sample Data"));
        Files.writeString(folder.resolve("Sample Data/orders.json"), ORDERS_IN);
        Files.createDirectories(folder.resolve(".settings/org.talend.transform/dependencies/Maps"));
        // One index line per dependency: its kind, the map element's path, then the sample's
        // workspace path.
        Files.writeString(folder.resolve(".settings/org.talend.transform/dependencies/Maps/orders.dsqlmap.txt"),
                "MAP_INPUT_SAMPLE," + DSQLMapModelUtils.getTdmPath(map.getInputMapElem()) + ",/" + name + "/Sample Data/orders.json\n");

        ResourceSet resources = new ResourceSetImpl();
        // The key "*" maps every extension to XMI, so the project file and the .properties files
        // are saved as XMI.
        resources.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
        org.talend.core.model.properties.Project emfProject = PropertiesFactory.eINSTANCE.createProject();
        emfProject.setLabel(name);
        emfProject.setTechnicalLabel(name);
        // The project file name is the one that "-editor" requires a project folder to hold.
        save(resources, folder.resolve(XmiResourceManager.PROJECT_FILENAME), emfProject);
        // The map item's content is the map's JSON.
        item(resources, folder.resolve("Maps"), "orders", TransformFactory.eINSTANCE.createMapsItem(), "dsqlmap", map.toJson().toString());
        DSQLMapAvscGenerator avro = new DSQLMapAvscGenerator(map);
        // Each structure is generated from its side of the map: the input element for orders, the
        // output element for items.
        item(resources, folder.resolve("Structures"), "orders", TransformFactory.eINSTANCE.createStructuresItem(), "avsc",
                avro.generate(map.getInputMapElem()).toString(true));
        item(resources, folder.resolve("Structures"), "items", TransformFactory.eINSTANCE.createStructuresItem(), "avsc",
                avro.generate(map.getOutputMapElem()).toString(true));
        return folder;
    }

    /** A file item: its file "label.extension" and its property file "label_0.1.properties" beside it. */
    private static void item(ResourceSet resources, Path folder, String label, FileItem item, String extension, String content)
            throws IOException {
        Files.createDirectories(folder);
        Files.writeString(folder.resolve(label + "." + extension), content);
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        // The id is the file name, so every item in the folder gets a distinct id.
        property.setId(label + "." + extension);
        property.setLabel(label);
        // Version "0.1" matches the _0.1 suffix of the property file name.
        property.setVersion("0.1");
        property.setItem(item);
        // Item and property point to each other before they are saved together in one resource.
        item.setProperty(property);
        item.setFileExtension(extension);
        save(resources, folder.resolve(label + "_0.1.properties"), property, item);
    }

    private static void save(ResourceSet resources, Path file, EObject... contents) throws IOException {
        Resource resource = resources.createResource(URI.createFileURI(file.toString()));
        // All resources share one set, so references between a property and its item can be
        // resolved when saving.
        resource.getContents().addAll(Arrays.asList(contents));
        resource.save(null);
    }

    /**
     * The install area of the package phase with one more bundle, the check of the editor's jobs (made of the test's
     * classes): the framework copied, the other bundles referred to where they are.
     */
    static Path installWithCheck(Path area) throws IOException {
        Path plugins = Files.createDirectories(area.resolve("plugins"));
        Files.createDirectories(area.resolve("configuration"));
        // The check bundle is built from the compiled classes in WorkbenchJobsCheck's package
        // folder, where a MANIFEST.MF serves as the bundle manifest.
        String pkg = WorkbenchJobsCheck.class.getPackageName().replace('.', '/');
        Path classes = Path.of("target", "test-classes", pkg);
        Path check = plugins.resolve("org.talend.transform.runtime.api.editorcheck_1.0.0.jar");
        try (InputStream manifest = Files.newInputStream(classes.resolve("MANIFEST.MF"));
                JarOutputStream jar = new JarOutputStream(Files.newOutputStream(check), new Manifest(manifest));
                Stream<Path> files = Files.list(classes)) {
            // The listing is flat: class files go under the package path in the jar, any other
            // file goes to the jar's root.
            for (Path file : (Iterable<Path>) files::iterator) {
                String entry = file.getFileName().toString();
                // The manifest is already written by the JarOutputStream constructor, so it is not
                // added a second time.
                if (!entry.equals("MANIFEST.MF")) {
                    jar.putNextEntry(new JarEntry(entry.endsWith(".class") ? pkg + "/" + entry : entry));
                    Files.copy(file, jar);
                    jar.closeEntry();
                }
            }
        }
        try (Stream<Path> files = Files.list(INSTALL.resolve("plugins"))) {
            // Only the framework jar is copied into the new area; every other bundle is referenced
            // in place under INSTALL.
            Path framework = files.filter(f -> f.getFileName().toString().startsWith("org.eclipse.osgi_")).findFirst().orElseThrow();
            Files.copy(framework, plugins.resolve(framework.getFileName()));
        }
        // The order matters: the first replace makes every existing bundle reference absolute, and
        // only afterwards is the check bundle, already absolute, put first in osgi.bundles with a
        // backslash-newline line continuation; in the other order its reference would get the
        // plugins prefix as well.
        String config = Files.readString(INSTALL.resolve("configuration/config.ini"))
                .replace("reference:file:", "reference:file:" + INSTALL.resolve("plugins") + File.separator)
                .replace("osgi.bundles=", "osgi.bundles=reference:file:" + check + ",\\\n  ");
        Files.writeString(area.resolve("configuration/config.ini"), config);
        return area;
    }

    private ProcessBuilder command(Path install, String... args) {
        // OSDT_HOME names the install area, and the instance area points at dir/workspace, a
        // workspace of its own for each test.
        return java(List.of("-D" + RuntimeFactory.OSDT_HOME_VAR + "=" + install, "-D" + RuntimeFactory.OSGI_INSTANCE_AREA + "=" + dir.resolve("workspace")),
                apiJar(), RuntimeFactory.class.getName(), args);
    }

    private static String apiJar() {
        // The underscore separates the bundle's id from its version, so only the runtime API
        // bundle's jars match.
        File[] api = INSTALL.resolve("plugins").toFile().listFiles((d, n) -> n.startsWith(RuntimeFactory.RUNTIME_API_PLUGIN_ID + "_"));
        // Exactly one match is required, so an install area holding two versions fails here.
        assertTrue(api != null && api.length == 1, "the install area holds the runtime API bundle");
        return api[0].getPath();
    }

    private static ProcessBuilder java(List<String> options, String classPath, String mainClass, String... args) {
        // The child uses the same Java installation as the test, found through java.home.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(options);
        command.addAll(List.of("-cp", classPath, mainClass));
        command.addAll(Arrays.asList(args));
        // stderr is merged into stdout, so output() and the editor log capture both through one
        // stream.
        return new ProcessBuilder(command).redirectErrorStream(true);
    }
}
