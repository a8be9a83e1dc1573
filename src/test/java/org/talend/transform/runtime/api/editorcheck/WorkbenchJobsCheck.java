package org.talend.transform.runtime.api.editorcheck;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.AbstractNode;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.Element;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.designer.bigdata.avro.AvroRecordStructGenerator;
import org.talend.designer.bigdata.common.IGeneratingProcessHolder;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.maps.ComponentMapType;
import org.talend.transform.components.spark.TDMExternalNodeProvider;
import org.talend.transform.components.spark.common.model.MapCreationSparkComponentConfiguration;
import org.talend.transform.components.spark.thmaprecord.wizards.StructSelection;
import org.talend.transform.components.spark.utils.StructUtils;
import org.talend.transform.components.spark.utils.StudioUtils;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.components.utils.MapCreationUtils;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.testrun.view.TestRunView;
import org.talend.transform.treemapper.TreeMapper.Side;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseMainNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.NewMapSelectWizard;

/**
 * Test-only plug-in of RuntimeFactoryOsgiIT (early start-up of the workbench that {@code -editor} opens): checks that
 * every bundle resolves, that the activators start and that the classes that the plug-ins' extensions name load, then
 * runs the editor's jobs on the project of the workspace: its DSQL map opened, run in the test run view, the Data
 * Mapper view's items, each kind of map of the new map wizard opened, the Spark
 * components' wizards run to their end. It prints a line for each ("check ...") and
 * closes the workbench.
 */
public class WorkbenchJobsCheck implements IStartup {

    static final long WAIT_MS = 60_000;

    private Display display;

    @Override
    public void earlyStartup() {
        display = PlatformUI.getWorkbench().getDisplay();
        try {
            checkBundles();
            checkExtensionClasses();
            IWorkbenchPage page = ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage());
            checkEditorAndTestRun(page);
            checkDataMapperView(page);
            checkNewMapWizards();
            checkSparkComponents();
        } catch (Throwable e) {
            print("check failed: " + e);
            e.printStackTrace(System.out);
        } finally {
            print("check done");
            display.asyncExec(() -> {
                PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().closeAllEditors(false);
                PlatformUI.getWorkbench().close();
            });
        }
    }

    /** A bundle that does not resolve, or whose activator fails, is printed; fragments have neither. */
    void checkBundles() {
        Bundle[] bundles = FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles();
        int started = 0;
        for (Bundle bundle : bundles) {
            boolean fragment = bundle.getHeaders().get(Constants.FRAGMENT_HOST) != null;
            try {
                if (!fragment && (bundle.getState() == Bundle.INSTALLED || bundle.getHeaders().get(Constants.BUNDLE_ACTIVATOR) != null)) {
                    bundle.start();
                    started++;
                } else if (bundle.getState() == Bundle.INSTALLED) {
                    print("check bundle not resolved: " + bundle.getSymbolicName());
                }
            } catch (BundleException | RuntimeException e) {
                print("check bundle not started: " + bundle.getSymbolicName() + ": " + e.getMessage()
                        + (e.getCause() != null ? " (" + e.getCause() + ")" : ""));
            }
        }
        print("check bundles: " + bundles.length + ", activators started: " + started);
    }

    /** The classes that the extensions of the project's plug-ins name (attributes "class", "...Class", "defaultHandler"). */
    void checkExtensionClasses() {
        int classes = 0;
        for (String namespace : Platform.getExtensionRegistry().getNamespaces()) {
            if (!namespace.startsWith("org.talend.transform") && !namespace.startsWith("com.valtano")) {
                continue;
            }
            Bundle bundle = Platform.getBundle(namespace);
            for (IExtension extension : Platform.getExtensionRegistry().getExtensions(namespace)) {
                List<IConfigurationElement> elements = new ArrayList<>(List.of(extension.getConfigurationElements()));
                for (int i = 0; i < elements.size(); i++) {
                    IConfigurationElement element = elements.get(i);
                    elements.addAll(List.of(element.getChildren()));
                    for (String attribute : element.getAttributeNames()) {
                        if (attribute.equals("class") || attribute.endsWith("Class") || attribute.equals("defaultHandler")) {
                            String name = element.getAttribute(attribute).split(":")[0].trim();
                            try {
                                bundle.loadClass(name);
                                classes++;
                            } catch (ClassNotFoundException | RuntimeException | LinkageError e) {
                                print("check class not loaded: " + namespace + " " + extension.getExtensionPointUniqueIdentifier()
                                        + " " + name + ": " + e);
                            }
                        }
                    }
                }
            }
        }
        print("check extension classes loaded: " + classes);
    }

    /** The first DSQL map of the workspace in its editor, then run on its sample in the test run view. */
    void checkEditorAndTestRun(IWorkbenchPage page) throws Exception {
        IFile map = null;
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            AtomicReference<IFile> found = new AtomicReference<>();
            project.accept(resource -> {
                if (resource instanceof IFile && "dsqlmap".equals(resource.getFileExtension()) && found.get() == null) {
                    found.set((IFile) resource);
                }
                return found.get() == null;
            });
            map = map != null ? map : found.get();
        }
        IFile file = map;
        IEditorPart editor = ui(() -> IDE.openEditor(page, file));
        print("check editor: " + ui(() -> editor.getSite().getId() + " " + editor.getTitle()));
        if (editor instanceof DsqlMapEditorPart) {
            DsqlMapEditorPart dsqlEditor = (DsqlMapEditorPart) editor;
            print("check editor trees: " + ui(() -> dsqlEditor.getEditorApi().getTreeMapper().getTreeViewer(Side.LEFT).getTree().getItem(0).getText()
                    + " -> " + dsqlEditor.getEditorApi().getTreeMapper().getTreeViewer(Side.RIGHT).getTree().getItem(0).getText()));
        }

        TestRunView view = ui(() -> (TestRunView) page.showView(TestRunView.ID));
        print("check test run view: " + ui(() -> view.getSampleData() == null ? "no sample"
                : view.getSampleData().getFirstInputSampleFile().getFile().getFullPath().toString()));
        ui(() -> {
            view.executeTestRun();
            return null;
        });
        poll(view::hasTestRunResult);
        print("check test run: " + ui(() -> view.getTestRunResult().getFirstOutputResult().getContent().replaceAll("\\s+", "")));
    }

    /** The tree of the Data Mapper view, expanded: one line a leaf, its path from the top. */
    void checkDataMapperView(IWorkbenchPage page) throws Exception {
        CommonNavigator view = ui(() -> (CommonNavigator) page.showView("org.talend.transform.views.DataMapperView"));
        List<String> items = ui(() -> {
            view.getCommonViewer().expandAll();
            List<String> paths = new ArrayList<>();
            for (TreeItem item : view.getCommonViewer().getTree().getItems()) {
                leaves(item, "", paths);
            }
            return paths;
        });
        for (String item : items) {
            print("check data mapper view: " + item);
        }
    }

    private static void leaves(TreeItem item, String parent, List<String> paths) {
        String path = parent + item.getText();
        if (item.getItemCount() == 0) {
            paths.add(path);
        }
        for (TreeItem child : item.getItems()) {
            leaves(child, path + " > ", paths);
        }
    }

    /**
     * The new map wizard as the Data Mapper view's create menu runs it: each kind of map but the plain one chosen in its
     * first dialog, then the wizard of that kind opened, its title and first page printed, and closed. The dialogs run
     * their own event loops; this thread only looks at them.
     */
    void checkNewMapWizards() throws Exception {
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i == 0 || i < kinds.size(); i++) {
            display.asyncExec(NewMapSelectWizard::runWizard);
            Shell select = poll(() -> shell(ElementListSelectionDialog.class, true));
            if (i == 0) {
                kinds.addAll(ui(() -> {
                    List<String> items = new ArrayList<>();
                    for (TableItem item : find(select, Table.class).getItems()) {
                        items.add(item.getText());
                    }
                    return items;
                }));
                kinds.remove("Map");
                print("check new map kinds: " + String.join(", ", kinds));
            }
            String kind = kinds.get(i);
            ui(() -> {
                Table table = find(select, Table.class);
                for (int row = 0; row < table.getItemCount(); row++) {
                    if (table.getItem(row).getText().equals(kind)) {
                        table.setSelection(row);
                    }
                }
                table.notifyListeners(SWT.Selection, null);
                for (Control c : all(select)) {
                    if (c instanceof Button && ((Button) c).getText().equals("OK")) {
                        c.notifyListeners(SWT.Selection, null);
                        break;
                    }
                }
                return null;
            });
            Shell wizard = poll(() -> shell(WizardDialog.class, false));
            print("check new map wizard " + kind + ": " + ui(() -> {
                WizardDialog dialog = (WizardDialog) wizard.getData();
                List<String> pages = new ArrayList<>();
                for (IWizardPage page : dialog.getCurrentPage().getWizard().getPages()) {
                    pages.add(page.getName());
                }
                String text = dialog.getCurrentPage().getWizard().getClass().getSimpleName() + " " + pages;
                dialog.close();
                return text;
            }));
        }
    }

    /** A column of a connection's schema, as the job designer gives it. */
    record Column(String getLabel, String getTalendType) implements IMetadataColumn {
    }

    /** A connection's schema. */
    record Schema(String getTableName, List<IMetadataColumn> getListColumns) implements IMetadataTable {
        @Override
        public String getLabel() {
            return getTableName;
        }
    }

    /** A main connection of the Spark job: "name", then "column:type" for each column. */
    static class Row extends Element implements IConnection {
        private final IMetadataTable table;
        private INode source;
        private INode target;

        Row(String name, String... columns) {
            List<IMetadataColumn> list = new ArrayList<>();
            for (String column : columns) {
                list.add(new Column(column.split(":")[0], column.split(":")[1]));
            }
            table = new Schema(name, list);
        }

        public String getName() { return table.getTableName(); }
        public String getUniqueName() { return getName(); }
        public String getMetaName() { return getName(); }
        public IMetadataTable getMetadataTable() { return table; }
        public INode getSource() { return source; }
        public INode getTarget() { return target; }
        public EConnectionType getLineStyle() { return EConnectionType.FLOW_MAIN; }
        public String getConnectorName() { return "FLOW"; }
        public int getInputId() { return 0; }
        public boolean isActivate() { return true; }
        public String getElementName() { return getName(); }
    }

    /** A Spark job of the designer: its data process gives the Avro schemas of its rows. */
    static class SparkJob extends org.talend.designer.core.ui.editor.process.Process implements IGeneratingProcessHolder {
        SparkJob(String name) {
            super(property(name));
        }

        private static Property property(String name) {
            Property property = PropertiesFactory.eINSTANCE.createProperty();
            property.setLabel(name);
            ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
            item.setProperty(property);
            property.setItem(item);
            return property;
        }

        @Override
        public IGeneratingProcess getOrCreateDataProcess() {
            return AvroRecordStructGenerator::new;
        }
    }

    /**
     * A Spark component dropped in the job and connected: the designer's node with its parameters and connections, and
     * the component's external node sharing them.
     */
    static TDMExternalNodeProvider sparkNode(SparkJob job, String name, List<Row> in, List<Row> out, Object... parameters) {
        IComponent component = new IComponent() {
            public String getName() { return name; }
            public String getPaletteType() { return "SPARK"; }
            public IProcess getProcess() { return null; }
            public ImageDescriptor getIcon32() { return null; }
            public String getPluginExtension() { return "org.talend.transform.components.spark"; }
        };
        Node node = new Node(component);
        node.setProcess(job);
        node.setUniqueName(name + "_" + (job.getGraphicalNodes().size() + 1));
        TDMExternalNodeProvider provider = new TDMExternalNodeProvider();
        provider.setComponent(component);
        provider.setUniqueName(node.getUniqueName());
        provider.setProcess(job);
        in.forEach(row -> row.target = node);
        out.forEach(row -> row.source = node);
        for (AbstractNode n : List.of(node, provider)) {
            n.setIncomingConnections(new ArrayList<>(in));
            n.setOutgoingConnections(new ArrayList<>(out));
        }
        List<Object> all = new ArrayList<>(List.of(parameters));
        for (String side : new String[] { "I", "O" }) {
            for (String change : new String[] { "UPDATE", "ADDED", "REMOVED" }) {
                all.addAll(Arrays.asList(side + "_CONNECTION_" + change, null)); // the connection changes the designer records
            }
        }
        for (int i = 0; i < all.size(); i += 2) {
            ElementParameter parameter = new ElementParameter(node);
            parameter.setName((String) all.get(i));
            parameter.setValue(all.get(i + 1));
            node.addElementParameter(parameter);
            provider.addElementParameter(parameter);
        }
        node.setExternalNode(provider);
        provider.setOriginalNode(node);
        job.getGraphicalNodes().add(node);
        provider.initialize();
        return provider;
    }

    /**
     * The Spark job components of 012 in a job "SparkLoad", as the job designer opens them
     * ({@code TDMExternalNodeProvider.open(display)}), on the map Spark/ordersCsv (CSV input orders(id, sku, qty), JSON
     * outputs valid and late, made as the components make their maps). For each, a mistake its wizard checks for, then
     * the wizard run to its end: the pages passed, what the open returns and the parameters it wrote. A line that is not
     * what the component should give fails the check.
     */
    void checkSparkComponents() throws Exception {
        SparkJob job = new SparkJob("SparkLoad");
        List<Row> orders = List.of(new Row("orders", "id:id_Integer", "sku:id_String", "qty:id_Integer"));
        List<Row> outputs = List.of(new Row("valid", "id:id_Integer", "sku:id_String"), new Row("late", "id:id_Integer"));
        TDMExternalNodeProvider mapper = sparkNode(job, "tHMapRecord", orders, outputs, "MAP", "Spark/ordersCsv");
        ui(() -> {
            List<BaseMainNode> known = AppRuntimeImpl.getDefault().getMainNodes();
            EditorApi api = EditorApi.getEditorApi();
            MapCreationSparkComponentConfiguration config = new MapCreationSparkComponentConfiguration(orders, outputs);
            config.setMapType(ComponentMapType.STANDARD_MAP);
            config.setWrapSingleStructure(ConnectionType.OUT, true);
            MapCreationUtils.createMapAndStructures(mapper.getOriginalNode(), config, "Spark/ordersCsv", api,
                    StudioUtils.getCurrentProject(), api.getRuntime().getType(183), api.getRuntime().getType(177),
                    StructUtils.getRecordStructCreator(api, mapper.getOriginalNode()));
            hostSaves(known);
            return null;
        });
        checkTHMapFile(job);
        checkTHConvertFile(job);
        checkTHMapRecord(job, outputs);
        checkTHMapInput(job, outputs);
    }

    /** tHMapFile: no map, then Spark/ordersCsv chosen in the select dialog and "|" as the records' separator. */
    void checkTHMapFile(SparkJob job) throws Exception {
        TDMExternalNodeProvider node = sparkNode(job, "tHMapFile", List.of(), List.of(), "MAP", "", "PARAMS", "",
                "OUTPUT", "\"/data/out\"", "SHOW_STORAGE_LEVEL", Boolean.FALSE);
        AtomicReference<Integer> result = open(node);
        Shell wizard = poll(() -> shell(WizardDialog.class, false));
        expect("tHMapFile no map", settled(wizard), "THMapFileSelectRepTypePage \"Map missing\" []");
        choose(wizard, "Maps/Spark/ordersCsv.xml");
        expect("tHMapFile map chosen", settled(wizard), "THMapFileSelectRepTypePage \"Description\" [Next]");
        press(wizard, "Next");
        poll(() -> all(wizard).stream().filter(c -> c instanceof Text && ((Text) c).getText().equals("\\n")).findFirst()
                .map(c -> { ((Text) c).setText("|"); return c; }).orElse(null)); // the page's default, \n, replaced
        print("check tHMapFile pages: " + finish(wizard));
        expect("tHMapFile", written(node, poll(result::get), "MAP", "PARAMS", "SHOW_STORAGE_LEVEL"),
                "32 MAP=Spark/ordersCsv PARAMS=separator<=>|<;>", "elementPath2Folder<=>/OutputWrapper/valid<=>valid<,>/OutputWrapper/late<=>late<;>",
                "SHOW_STORAGE_LEVEL=true problems=null");
    }

    /** tHConvertFile: a new component (no structure), then Spark/ordersCsv/orders chosen, JSON for its output. */
    void checkTHConvertFile(SparkJob job) throws Exception {
        TDMExternalNodeProvider node = sparkNode(job, "tHConvertFile", List.of(), List.of(), "TDM_STRUCTURE", "", "PARAMS", "");
        AtomicReference<Integer> result = open(node);
        Shell wizard = poll(() -> shell(WizardDialog.class, false));
        expect("tHConvertFile no structure", settled(wizard), "THConvertFileSelectRepTypePage \"Structure does not exist first\" []");
        choose(wizard, "Structures/Spark/ordersCsv/orders.xml");
        expect("tHConvertFile structure chosen", settled(wizard), "\"Output representation missing\" []");
        ui(() -> {
            Combo output = (Combo) all(wizard).stream().filter(c -> c instanceof Combo).skip(1).findFirst().orElseThrow(); // after the input's
            output.setText("JSON");
            output.notifyListeners(SWT.Selection, null);
            return null;
        });
        print("check tHConvertFile pages: " + finish(wizard));
        expect("tHConvertFile", written(node, poll(result::get), "TDM_STRUCTURE", "PARAMS"),
                "32 TDM_STRUCTURE=Spark/ordersCsv/orders PARAMS=separator<=>\\n<;>skiplines<=>0<;>inputRep<=>CSV<;>outputRep<=>JSON<;> problems=null");
    }

    /** tHMapRecord: an output without columns; then, for the payload input raw, the wizard cancelled, then "generate". */
    void checkTHMapRecord(SparkJob job, List<Row> outputs) throws Exception {
        TDMExternalNodeProvider noColumns = sparkNode(job, "tHMapRecord", List.of(new Row("raw", "payload:id_String")),
                List.of(new Row("empty")), "MAP", "", "PARAMS", "", "SHOW_STORAGE_LEVEL", Boolean.FALSE);
        AtomicReference<Integer> result = open(noColumns);
        expect("tHMapRecord output without columns", dismiss(), "Structure generation: An output connection has no columns.");
        expect("tHMapRecord output without columns", written(noColumns, poll(result::get), "MAP", "PARAMS"), "256 MAP= PARAMS= ");

        TDMExternalNodeProvider node = sparkNode(job, "tHMapRecord", List.of(new Row("raw", "payload:id_String")), outputs,
                "MAP", "", "PARAMS", "", "SHOW_STORAGE_LEVEL", Boolean.FALSE);
        String mapPath = "Jobs/SparkLoad/" + node.getUniqueName();
        result = open(node);
        press(poll(() -> shell(WizardDialog.class, false)), "Cancel");
        expect("tHMapRecord cancelled", written(node, poll(result::get), "MAP", "PARAMS") + " map " + ui(() -> TDMUtils.getMapNode(mapPath)),
                "256 MAP= PARAMS= ", " map null");

        result = open(node);
        Shell wizard = poll(() -> shell(WizardDialog.class, false));
        toPage(wizard, "ThMapRecordWizardSelectionPage");
        ui(() -> {
            for (Control c : all(wizard)) {
                if (c.getData() instanceof StructSelection) {
                    ((Button) c).setSelection(c.getData() == StructSelection.GENERATE);
                }
            }
            all(wizard).stream().filter(c -> c.getData() == StructSelection.GENERATE).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, null);
            return null;
        });
        print("check tHMapRecord pages: " + finish(wizard));
        expect("tHMapRecord generate", written(node, poll(result::get), "MAP", "PARAMS", "SHOW_STORAGE_LEVEL") + " input "
                + ui(() -> TDMUtils.getMapNode(mapPath).getInputStruct().getFullIdentifyingPath()), "32 MAP=" + mapPath
                + " PARAMS=skiplines<=>0<;>connectionId2ElementPath<=>/OutputWrapper/valid<=>valid<,>/OutputWrapper/late<=>late<;> SHOW_STORAGE_LEVEL=true",
                " input /SHOP/Structures/" + mapPath + "/");
    }

    /** tHMapInput: an output without columns; then no structure, then Spark/ordersCsv/orders chosen for the file it reads. */
    void checkTHMapInput(SparkJob job, List<Row> outputs) throws Exception {
        TDMExternalNodeProvider noColumns = sparkNode(job, "tHMapInput", List.of(), List.of(new Row("empty")), "MAP", "", "PARAMS", "");
        AtomicReference<Integer> result = open(noColumns);
        expect("tHMapInput output without columns", dismiss(), "tHMapInput: The output connection empty has no columns.");
        expect("tHMapInput output without columns", written(noColumns, poll(result::get), "MAP", "PARAMS"), "256 MAP= PARAMS= ");

        TDMExternalNodeProvider node = sparkNode(job, "tHMapInput", List.of(), outputs, "MAP", "", "PARAMS", "",
                "SHOW_STORAGE_LEVEL", Boolean.FALSE);
        result = open(node);
        Shell wizard = poll(() -> shell(WizardDialog.class, false));
        toPage(wizard, "THMapInputSelectRepTypePage");
        expect("tHMapInput no structure", settled(wizard), "THMapInputSelectRepTypePage \"Structure does not exist\" []");
        choose(wizard, "Structures/Spark/ordersCsv/orders.xml");
        print("check tHMapInput pages: " + finish(wizard));
        expect("tHMapInput", written(node, poll(result::get), "MAP", "PARAMS", "SHOW_STORAGE_LEVEL"), "32 MAP=Jobs/SparkLoad/"
                + node.getUniqueName() + " PARAMS=separator<=>\\n<;>skiplines<=>0<;>connectionId2ElementPath<=>/OutputWrapper/valid<=>valid<,>"
                + "/OutputWrapper/late<=>late<;> SHOW_STORAGE_LEVEL=true problems=null");
    }

    /** Prints the check's line; a part missing from it fails the check. */
    private static void expect(String check, String line, String... parts) {
        print("check " + check + ": " + line);
        for (String part : parts) {
            if (!line.contains(part)) {
                throw new IllegalStateException(check + ": not " + part);
            }
        }
    }

    /** What the host would save of the maps and structures made since (its stand-in keeps them in memory): their files. */
    private static void hostSaves(List<BaseMainNode> known) throws Exception {
        for (BaseMainNode node : AppRuntimeImpl.getDefault().getMainNodes()) {
            Path file = node.getResource().getLocation().toFile().toPath();
            if (!known.contains(node)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, "");
            }
        }
        StudioUtils.getCurrentProject().refreshLocal(IResource.DEPTH_INFINITE, null);
    }

    /** Opens the component as the job designer does, from the display's queue (its dialogs run their own loops). */
    private AtomicReference<Integer> open(TDMExternalNodeProvider node) {
        AtomicReference<Integer> result = new AtomicReference<>();
        display.asyncExec(() -> result.set(node.open(display)));
        return result;
    }

    /** The wizard's page, its message and its enabled buttons. */
    private static String state(Shell wizard) {
        WizardDialog dialog = (WizardDialog) wizard.getData();
        IWizardPage page = dialog.getCurrentPage();
        String message = page.getErrorMessage() != null ? page.getErrorMessage() : page.getMessage();
        List<String> buttons = new ArrayList<>();
        for (Control c : all(wizard)) {
            if (c instanceof Button && c.isEnabled() && ((Button) c).getText().matches("&?(Next|Finish).*")) {
                buttons.add(((Button) c).getText().replace("&", "").replace(" >", ""));
            }
        }
        return page.getClass().getSimpleName() + " \"" + message + "\" " + buttons;
    }

    /** Presses the dialog's enabled button whose text starts so, from the display's queue (it may open a dialog). */
    private void press(Shell shell, String text) throws Exception {
        Button button = ui(() -> (Button) all(shell).stream().filter(c -> c instanceof Button && c.isEnabled()
                && ((Button) c).getText().replace("&", "").startsWith(text)).findFirst().orElseThrow(() -> new IllegalStateException(
                        text + " disabled: " + (shell.getData() instanceof WizardDialog ? state(shell) : shell.getText()))));
        display.asyncExec(() -> button.notifyListeners(SWT.Selection, null));
        ui(() -> null);
    }

    /** Presses Select in the wizard, chooses the item in the list dialog that opens and presses OK. */
    private void choose(Shell wizard, String item) throws Exception {
        press(wizard, "Select");
        Shell list = poll(() -> shell(ListDialog.class, true));
        ui(() -> {
            Table table = find(list, Table.class);
            for (int row = 0; row < table.getItemCount(); row++) {
                if (table.getItem(row).getText().equals(item)) {
                    table.setSelection(row);
                }
            }
            table.notifyListeners(SWT.Selection, null);
            return null;
        });
        press(list, "OK");
        poll(() -> list.isDisposed());
    }

    /** The message dialog that opened, its title and texts; closed with OK. */
    private String dismiss() throws Exception {
        Shell shell = poll(() -> shell(MessageDialog.class, false));
        String texts = ui(() -> shell.getText() + ": " + all(shell).stream().filter(c -> c instanceof Label && !((Label) c).getText().isEmpty())
                .map(c -> ((Label) c).getText()).collect(Collectors.joining(" ")));
        press(shell, "OK");
        return texts;
    }

    /** Next until the page of the class is shown. */
    private void toPage(Shell wizard, String page) throws Exception {
        while (!settled(wizard).startsWith(page)) {
            press(wizard, "Next");
        }
    }

    /** Next until Finish is enabled, then Finish; the pages passed. */
    private String finish(Shell wizard) throws Exception {
        List<String> pages = new ArrayList<>();
        for (String state = settled(wizard);; state = settled(wizard)) {
            pages.add(state);
            if (state.contains("Finish")) {
                break;
            }
            press(wizard, "Next");
        }
        press(wizard, "Finish");
        return String.join(" > ", pages);
    }

    /** The wizard's state once its pages' queued updates have run (it stays the same a moment). */
    private String settled(Shell wizard) throws Exception {
        AtomicReference<String> last = new AtomicReference<>("");
        return poll(() -> {
            String state = state(wizard);
            return state.equals(last.getAndSet(state)) ? state : null;
        });
    }

    /** The open's result, the node's parameters and problems. */
    private String written(TDMExternalNodeProvider node, int result, String... parameters) throws Exception {
        StringBuilder text = new StringBuilder().append(result);
        for (String parameter : parameters) {
            text.append(' ').append(parameter).append('=').append(node.getElementParameter(parameter).getValue());
        }
        return text.append(" problems=").append(ui(node::getProblems)).toString();
    }

    /** The shell of an open dialog of the type (with a filled list); null if none. */
    private Shell shell(Class<?> dialog, boolean withList) {
        for (Shell shell : display.getShells()) {
            if (dialog.isInstance(shell.getData()) && shell.isVisible()
                    && (!withList || find(shell, Table.class).getItemCount() > 0)) {
                return shell;
            }
        }
        return null;
    }

    private static <T extends Control> T find(Composite parent, Class<T> type) {
        for (Control c : all(parent)) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
        }
        return null;
    }

    private static List<Control> all(Composite parent) {
        List<Control> controls = new ArrayList<>();
        for (Control c : parent.getChildren()) {
            controls.add(c);
            if (c instanceof Composite) {
                controls.addAll(all((Composite) c));
            }
        }
        return controls;
    }

    /** Asks the display's thread until it answers (not null, not false); else prints the dialogs open and fails. */
    private <T> T poll(Callable<T> answer) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        for (T value = ui(answer);; value = ui(answer)) {
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                ui(() -> {
                    for (Shell shell : display.getShells()) {
                        if (shell.isVisible() && shell.getParent() != null) {
                            for (Control c : all(shell)) {
                                if (c instanceof Button && ((Button) c).getText().startsWith("&Details")) {
                                    c.notifyListeners(SWT.Selection, null);
                                }
                            }
                            for (Control c : all(shell)) {
                                String text = c instanceof Label ? ((Label) c).getText()
                                        : c instanceof org.eclipse.swt.widgets.List ? String.join("\n", ((org.eclipse.swt.widgets.List) c).getItems()) : "";
                                if (!text.isEmpty()) {
                                    print("check dialog " + shell.getText() + ": " + text);
                                }
                            }
                        }
                    }
                    return null;
                });
                throw new IllegalStateException("timed out");
            }
            Thread.sleep(200);
        }
    }

    /** Runs on the display's thread and hands back the value or the failure. */
    private <T> T ui(Callable<T> call) throws Exception {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        display.syncExec(() -> {
            try {
                value.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return value.get();
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
