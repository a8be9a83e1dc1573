/*
 * Drives the flattening map wizards without a dialog. Each test gets a wizard from its handler,
 * makes the page controls on a test shell and moves between pages by handing handlePageChanging
 * the same PageChangingEvent a wizard dialog would send, then calls performFinish. setUp gives
 * every test a temporary workspace whose proj project has Structures and Maps folders, a runtime
 * that resolves nodes there, and an input structure built from an Avro schema of orders with
 * repeated lines. The one-element current array is shared by turn and the container made in start,
 * so the container reports the page the test last turned to. tearDown clears the dependency
 * index's manager, which one test sets by reflection and another needs absent.
 */
package org.talend.transform.flattener.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.common.ui.UiTestSupport;
import org.talend.transform.dependencies.DependenciesManager;
import org.talend.transform.dependencies.DependenciesPlugin;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.flattener.editor.dsql.FlatteningDsqlMapWizardHandler;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.gui.GuiAppEditor;
import com.valtano.transform.Types;
import com.valtano.transform.editor.NewMapWizard;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.rep.avro.AvroRepSchemaUtils;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * The flattening wizards, page after page, as the wizard dialog turns them: a structure of orders
 * with lines becomes a flat structure of one row per line, and a map.
 */
class FlatteningWizardTest {

    /**
     * JUnit makes a fresh directory per test, so the proj project and the files written by one
     * finish never reach another test.
     */
    @TempDir
    Path dir;

    /**
     * Workspace root over the temporary directory; the runtime's getWorkspaceRoot answers with it,
     * so findStruct and findMap look here.
     */
    private IWorkspaceRoot root;

    private AppRuntimeImpl runtime;

    /**
     * The structure the wizard flattens: /proj/Structures/orders, with its root element taken from
     * orders().
     */
    private StructNode input;

    private Shell shell;

    /**
     * Orders has a string id and an array lines whose items have a string sku and an int qty;
     * lines is the only repeat, so it becomes the pivot, and the three leaves are the three
     * generated columns the plain test expects.
     */
    static Schema orders() {
        Schema line = SchemaBuilder.record("line").fields().requiredString("sku").requiredInt("qty").endRecord();
        return SchemaBuilder.record("Orders").fields().requiredString("id").name("lines").type().array().items(line)
                .noDefault().endRecord();
    }

    @BeforeEach
    void setUp() throws Exception {
        IPreferenceStore preferences = new PreferenceStore();
        // The instance is not kept, so it counts only for what its construction does; its
        // getPreferenceStore answers from a store held in memory.
        new TransformFlattenerPlugin() {
            @Override
            public IPreferenceStore getPreferenceStore() {
                return preferences;
            }
        };
        UiTestSupport.registry("040_editor");
        // The folders exist before the workspace is made from dir, so /proj/Structures and
        // /proj/Maps, the paths the pages are given, are already there.
        Files.createDirectories(dir.resolve("proj/Structures"));
        Files.createDirectories(dir.resolve("proj/Maps"));
        root = UiTestSupport.workspace(dir);
        // Overriding getWorkspaceRoot makes node creation and lookups resolve inside the temporary
        // workspace rather than a real one.
        runtime = new AppRuntimeImpl() {
            @Override
            public IWorkspaceRoot getWorkspaceRoot() {
                return root;
            }
        };
        input = (StructNode) runtime.createMainNode(runtime.getType(StructNode.TYPE), "/proj/Structures/orders");
        // The Avro schema is turned into the structure's element tree, which is what the select
        // page hands to the wizard.
        input.setRootElem(AvroRepSchemaUtils.toElem("Orders", orders()));
        shell = UiTestSupport.shell();
    }

    @AfterEach
    void tearDown() throws Exception {
        shell.dispose();
        // DEPENDENCIES_MANAGER is static, so a manager set by the DSQL test would otherwise stay
        // for later tests; aDsqlMapThatCannotBeIndexedFailsTheFinish relies on it being null.
        indexManager().set(null, null);
    }

    /**
     * The dependency index's manager, which its plug-in's start makes; the test sets one that keeps the maps handed
     * to it, as the index's deps files need the real workspace.
     */
    private static Field indexManager() throws Exception {
        // The field is private in DependenciesPlugin; setAccessible lets the tests read and
        // replace it, and set(null, ...) works because the field is static.
        Field manager = DependenciesPlugin.class.getDeclaredField("DEPENDENCIES_MANAGER");
        manager.setAccessible(true);
        return manager;
    }

    @Test
    void plainWizardMakesTheFlatStructureAndTheTransformMap() throws Exception {
        NewFlatteningMapWizard<?> wizard = (NewFlatteningMapWizard<?>) new FlatteningMapWizardHandler()
                .getNewCustomMapWizard(new GuiAppEditor(runtime));
        IWizardPage[] current = pagesUpToTheColumns(wizard);
        // id, sku and qty give 3 columns once lines is the pivot.
        assertEquals(3, wizard.getFlattenerContext().getGeneratedColumns().getTotalNbrOfGeneratedColumns());
        // On failure the assertion message is the context's error message, which tells why the
        // columns page is not complete.
        assertTrue(wizard.getGeneratedColumnsPage().isPageComplete(), wizard.getFlattenerContext().getErrorMessage());

        assertTrue(finish(wizard, current));

        IProject project = root.getProject("proj");
        // orders_flat is the default output name checked in start, placed in /proj/Structures by
        // start's container path.
        StructNode output = runtime.findStruct(project, "orders_flat.xml");
        assertSame(output, wizard.getFlattenerContext().getOutputStructure());
        assertNotNull(output.getRepByName("CSV"));
        // finish names the map orders_map in /proj/Maps; the map text mentioning sku shows the
        // line fields were mapped.
        String map = new String(Files.readAllBytes(dir.resolve("proj/Maps/orders_map.xml")), StandardCharsets.UTF_8);
        assertTrue(map.contains("sku"), map);
        MapNode mapNode = runtime.findMap(project, "orders_map.xml");
        // The map's input is the very node set up in setUp and its output the node the wizard
        // made, not copies read again.
        assertSame(input, mapNode.getInputStruct());
        assertSame(output, mapNode.getOutputStruct());
    }

    @Test
    void dsqlWizardMakesTheFlatStructureAndTheDsqlMap() throws Exception {
        List<IFile> indexed = new ArrayList<>();
        // The stub records each map file handed to the index instead of writing deps files.
        indexManager().set(null, new DependenciesManager() {
            @Override
            public void buildDsqlMapDependencies(IFile mapFile, DSQLMap dsqlMap, Map<String, IFile> inputSamples) {
                indexed.add(mapFile);
            }
        });
        NewFlatteningMapWizard<?> wizard = (NewFlatteningMapWizard<?>) new FlatteningDsqlMapWizardHandler()
                .getNewCustomMapWizard(new GuiAppEditor(runtime));
        IWizardPage[] current = pagesUpToTheColumns(wizard);

        assertTrue(finish(wizard, current));

        assertNotNull(runtime.findStruct(root.getProject("proj"), "orders_flat.xml"));
        String map = new String(Files.readAllBytes(dir.resolve("proj/Maps/orders_map.dsqlmap")), StandardCharsets.UTF_8);
        // The DSQL map refers to the flat structure through its Avro schema file, .avsc beside
        // orders_flat.xml.
        assertTrue(map.contains("/proj/Structures/orders_flat.avsc"), map);
        assertTrue(map.contains("qty"), map);
        // The saved map file is the first one handed to the index manager.
        assertEquals("/proj/Maps/orders_map.dsqlmap", indexed.get(0).getFullPath().toString());
    }

    @Test
    void aDsqlMapThatCannotBeIndexedFailsTheFinish() {
        // no manager of the dependency index: indexing the saved map fails
        NewFlatteningMapWizard<?> wizard = (NewFlatteningMapWizard<?>) new FlatteningDsqlMapWizardHandler()
                .getNewCustomMapWizard(new GuiAppEditor(runtime));

        // performFinish returns false rather than throwing when indexing fails.
        assertFalse(finish(wizard, pagesUpToTheColumns(wizard)));
    }

    @Test
    void outputsSetOnTheRepeatableElementsMakeOneFlatStructureEach() throws Exception {
        NewFlatteningMapWizard<?> wizard = (NewFlatteningMapWizard<?>) new FlatteningMapWizardHandler()
                .getNewCustomMapWizard(new GuiAppEditor(runtime));
        // start stops on the repeatable element page, where outputs can still be set on the model.
        IWizardPage[] current = start(wizard);
        RepeatableElementModel model = wizard.getFlattenerContext().getMainModel();
        REMNode lines = (REMNode) model.findNodeWithPath("/Orders/lines");
        // Marking lines as an output turns on multi-output, which puts the multi-outputs page
        // between the element page and the columns page.
        wizard.getREMEditorPage().getEditor().getController().setOutput(true, lines);
        assertTrue(wizard.getFlattenerContext().isMultiOutputEnabled());
        assertSame(wizard.getMultiOutputsEditorPage(), wizard.getNextPage(wizard.getREMEditorPage()));
        turn(wizard, current, wizard.getMultiOutputsEditorPage());
        // One output: the lines element marked above.
        assertEquals(1, wizard.getFlattenerContext().getModel().getNumberOfOutputs());
        assertTrue(wizard.getMultiOutputsEditorPage().isPageComplete());
        turn(wizard, current, wizard.getGeneratedColumnsPage());

        assertTrue(finish(wizard, current));

        // The flat structure keeps its plain name and each output gets its own structure, named
        // from the flat name, the output's number and its element: orders_flat_1_lines.
        StructNode wrapper = runtime.findStruct(root.getProject("proj"), "orders_flat.xml");
        assertNotNull(wrapper);
        assertNotNull(runtime.findStruct(root.getProject("proj"), "orders_flat_1_lines.xml"));
    }

    @Test
    void columnNamesOverTheLimitAreWarnedOfAndTheMapIsMadeOnOk() throws Exception {
        NewFlatteningMapWizard<?> wizard = (NewFlatteningMapWizard<?>) new FlatteningMapWizardHandler()
                .getNewCustomMapWizard(new GuiAppEditor(runtime));
        IWizardPage[] current = pagesUpToTheColumns(wizard);
        // With a limit of 2 characters, at least the sku and qty columns are over it, so finishing
        // raises the warning.
        wizard.getFlattenerContext().setColumnNameLimitEnabled(true);
        wizard.getFlattenerContext().setColumnNameMaxLength(2);
        // The warning dialog blocks in its own event loop, so the finish work runs through
        // ModalContext; timers can then fire while the dialog waits.
        wizard.setContainer(forking(wizard.getContainer()));
        String[] warning = new String[1];
        Display display = shell.getDisplay();
        // Polls every 100 ms for an open ErrorDialog, keeps its title as the proof that the
        // warning was shown, and closes it the way OK would; until the dialog is found it
        // schedules itself again.
        Runnable okOnTheWarning = new Runnable() {
            @Override
            public void run() {
                for (Shell open : display.getShells()) {
                    // closed once the dialog waits in its event loop: opening its shell turns the events too
                    if (open.getData() instanceof ErrorDialog && StackWalker.getInstance()
                            .walk(frames -> frames.anyMatch(frame -> frame.getMethodName().equals("runEventLoop")))) {
                        warning[0] = open.getText();
                        ((ErrorDialog) open.getData()).close(); // as OK
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, okOnTheWarning);

        boolean finished = finish(wizard, current);
        // A delay of -1 cancels the polling if it is still scheduled, so it cannot act after the
        // test ends.
        display.timerExec(-1, okOnTheWarning);
        assertTrue(finished);

        // The title was only set if the dialog was really opened and closed by the poll.
        assertNotNull(warning[0]);
        assertTrue(Files.exists(dir.resolve("proj/Maps/orders_map.xml")));
    }

    @Test
    void aStructureWhoseModelCannotBeBuiltKeepsTheWizardOnItsPage() {
        // A root element built by hand, so two sibling names collide once the model's Avro schema
        // is made.
        ElemNode orders = new ElemNode("Orders");
        orders.addChild(new ElemNode("order-id", Types.STRING));
        orders.addChild(new ElemNode("order_id", Types.STRING)); // both the Avro field order_id
        input.setRootElem(orders);
        NewFlatteningMapWizard<?> wizard = (NewFlatteningMapWizard<?>) new FlatteningMapWizardHandler()
                .getNewCustomMapWizard(new GuiAppEditor(runtime));
        // Only the select page gets a control here; the turn to the element page is expected to
        // fail before later pages are needed.
        wizard.addPages();
        IWizardPage[] current = { wizard.getSelectStructPage() };
        // Forked, as in the warning test, so the model is built as the dialog would build it.
        wizard.setContainer(forking(UiTestSupport.container(shell, current)));
        wizard.getSelectStructPage().setSelection(new StructuredSelection(input));
        wizard.getSelectStructPage().createControl(shell);
        turn(wizard, current, wizard.getOutputStructPage());

        PageChangingEvent event = new PageChangingEvent(wizard.getContainer(), current[0], wizard.getREMEditorPage());
        // Turning to the element page builds the model; with the collision it cannot be built.
        wizard.handlePageChanging(event);

        // doit false is the veto that keeps the dialog on the output page.
        assertFalse(event.doit);
        // A model that failed leaves the context without an input structure.
        assertNull(wizard.getFlattenerContext().getInputStructure());
        // Thread.interrupted also clears the flag, so a failed build that leaves the test thread
        // interrupted is caught here and does not reach later tests.
        assertFalse(Thread.interrupted());
    }

    /**
     * The container as the wizard dialog runs the work: forked, the event loop turning meanwhile.
     */
    private IWizardContainer forking(IWizardContainer container) {
        // Every method but run is passed to the given container unchanged.
        return (IWizardContainer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IWizardContainer.class },
                (proxy, method, args) -> {
                    if (!method.getName().equals("run")) {
                        return method.invoke(container, args);
                    }
                    // run receives fork, cancelable and the runnable, in that order;
                    // ModalContext.run runs the runnable on another thread when fork is true and
                    // turns the display's events meanwhile, and the null return stands for run's
                    // void.
                    ModalContext.run((IRunnableWithProgress) args[2], (Boolean) args[0], new NullProgressMonitor(),
                            shell.getDisplay());
                    return null;
                });
    }

    /**
     * The input structure chosen, the output structure named: the repeatable element model built.
     */
    private IWizardPage[] start(NewFlatteningMapWizard<?> wizard) {
        // Pages must exist before setContainer and before the controls are made.
        wizard.addPages();
        IWizardPage[] current = { wizard.getSelectStructPage() };
        // The container takes the same current array that turn updates, so it always answers with
        // the page the test is on.
        wizard.setContainer(UiTestSupport.container(shell, current));
        wizard.getSelectStructPage().setSelection(new StructuredSelection(input));
        // Every page but the map naming page gets a control on the shell; finish fills that page's
        // name and folder directly.
        for (IWizardPage page : wizard.getPages()) {
            if (!(page instanceof NewMapWizard.NewNodePage)) {
                page.createControl(shell);
            }
        }
        turn(wizard, current, wizard.getOutputStructPage());
        // The output page proposes the input's name with _flat added.
        assertEquals("orders_flat", wizard.getOutputStructPage().getResource());
        wizard.getOutputStructPage().setContainerFullPath(new org.eclipse.core.runtime.Path("/proj/Structures"));
        // Leaving the output page builds the repeatable element model from the input structure.
        turn(wizard, current, wizard.getREMEditorPage());
        wizard.getREMEditorPage().setVisible(true);
        // lines is the only repeat in orders(), so it is chosen as the pivot.
        REMNode pivot = wizard.getFlattenerContext().getMainModel().getPivot();
        assertEquals("lines", pivot.getOriginalName());
        // No output has been set yet, so the element page leads straight to the columns page.
        assertSame(wizard.getGeneratedColumnsPage(), wizard.getNextPage(wizard.getREMEditorPage()));
        return current;
    }

    private IWizardPage[] pagesUpToTheColumns(NewFlatteningMapWizard<?> wizard) {
        IWizardPage[] current = start(wizard);
        turn(wizard, current, wizard.getGeneratedColumnsPage());
        return current;
    }

    private boolean finish(NewFlatteningMapWizard<?> wizard, IWizardPage[] current) {
        // Showing the columns page before finishing, as the dialog would on reaching it.
        wizard.getGeneratedColumnsPage().setVisible(true);
        // The map naming page is found by its name newNode; its file name and folder decide where
        // the map file is written.
        NewMapWizard.NewNodePage mapPage = (NewMapWizard.NewNodePage) wizard.getPage("newNode");
        mapPage.setFileName("orders_map");
        mapPage.setContainerFullPath(new org.eclipse.core.runtime.Path("/proj/Maps"));
        // The result of performFinish is returned so tests can assert either success or failure.
        return wizard.performFinish();
    }

    private static void turn(NewFlatteningMapWizard<?> wizard, IWizardPage[] current, IWizardPage target) {
        // The event carries the container, the page being left and the target page;
        // handlePageChanging may clear doit to veto the turn.
        PageChangingEvent event = new PageChangingEvent(wizard.getContainer(), current[0], target);
        wizard.handlePageChanging(event);
        assertTrue(event.doit);
        // current only moves once the turn was allowed, which the container then reports as the
        // current page.
        current[0] = target;
    }
}
