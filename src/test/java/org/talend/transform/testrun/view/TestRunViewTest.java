/*
 * Drives TestRunView against a registered TestRunExtension whose context, XQueryTestRun, runs an
 * exported XQuery map on a workspace sample. The view finds the context by matching the active
 * editor's id, shows the sample, runs the map into result tabs, writes the output to a file and
 * clears it again. A second test checks how SampleFileContent lays out samples of each
 * representation. The static context field carries the test's context to the extension, which the
 * registry creates by itself from its class name.
 */
package org.talend.transform.testrun.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.common.ui.UiTestSupport;
import org.talend.transform.io.config.Direction;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.lib.XQueryMapTestSupport;
import org.talend.transform.schema.SchemaExternalConstants.Representation;
import org.talend.transform.testrun.TestRunActivator;
import org.talend.transform.testrun.context.TestRunContext;
import org.talend.transform.testrun.extension.TestRunExtension;
import org.talend.transform.testrun.result.TestRunOutputResult;
import org.talend.transform.testrun.result.TestRunRawResult;
import org.talend.transform.testrun.result.TestRunResult;
import org.talend.transform.testrun.sample.InputSampleFile;
import org.talend.transform.testrun.sample.SampleFileContent;

/**
 * The test run view of an editor of exported XQuery maps: the view finds the editor's test run
 * context through the testRunExtension point and runs the map on the sample file.
 */
class TestRunViewTest {

    /**
     * Both the stubbed editor site and the extension report this id, which is how the view ties
     * the active editor to the extension.
     */
    static final String EDITOR_ID = "test.xquery.map.editor";

    /**
     * Set by the test before the view is created; the extension only hands it out.
     */
    static TestRunContext context;

    /** Registered in the extension point by the test's contribution. */
    public static class XQueryTestRunExtension implements TestRunExtension {

        @Override
        public String getEditorId() {
            return EDITOR_ID;
        }

        @Override
        public TestRunContext getTestRunContext(org.eclipse.ui.IEditorPart editorPart) {
            // The same context is returned for any editor part passed in.
            return context;
        }
    }

    @TempDir
    Path dir;

    /**
     * Captured when the test instance is built, before XQueryTestRun replaces the thread's context
     * class loader.
     */
    private final ClassLoader loader = Thread.currentThread().getContextClassLoader();

    private Shell shell;

    @AfterEach
    void tearDown() {
        // Restoring the loader keeps the exported map's loader from leaking into later tests on
        // this thread.
        Thread.currentThread().setContextClassLoader(loader);
        if (shell != null) {
            shell.dispose();
        }
    }

    @Test
    void viewRunsTheMapOnTheSampleAndShowsTheOutput() throws Exception {
        // The contribution registers XQueryTestRunExtension at the testRunExtension point,
        // alongside the named plugins.
        UiTestSupport.registry("010_ui", "067_testrun", "<plugin><extension point=\"org.talend.transform.testrun.testRunExtension\">"
                + "<testRunExtension class=\"" + XQueryTestRunExtension.class.getName() + "\"/></extension></plugin>");
        new TestRunActivator();
        IWorkspaceRoot root = UiTestSupport.workspace(dir);
        Files.createDirectories(dir.resolve("proj/Samples"));
        Files.write(dir.resolve("proj/Samples/order.xml"), XQueryMapTestSupport.XML_IN.getBytes(StandardCharsets.UTF_8));
        IFile sample = root.getFile(new org.eclipse.core.runtime.Path("/proj/Samples/order.xml"));
        // The context has to exist before the view is created, because the view gets it through
        // the extension while it builds its parts.
        context = new XQueryTestRun(dir.resolve("export"), new InputSampleFile("/order", "order.xml", sample, null,
                Representation.XML, "UTF-8", false));

        shell = UiTestSupport.shell();
        TestRunView view = new TestRunView();
        ToolBarManager toolBar = new ToolBarManager();
        // Only the methods named in each map are answered by the stubs; the editor site returns
        // EDITOR_ID.
        IEditorPart editor = UiTestSupport.stub(IEditorPart.class,
                Map.of("getSite", UiTestSupport.stub(IEditorSite.class, Map.of("getId", EDITOR_ID))));
        IWorkbenchPage page = UiTestSupport.stub(IWorkbenchPage.class, Map.of("getActiveEditor", editor));
        IActionBars actionBars = UiTestSupport.stub(IActionBars.class,
                Map.of("getToolBarManager", toolBar, "getMenuManager", new MenuManager()));
        // The action bars hand out the toolbar the test later searches for the execute and clear
        // actions.
        view.init(UiTestSupport.stub(IViewSite.class,
                Map.of("getPage", page, "getActionBars", actionBars, "getShell", shell, "getId", TestRunView.ID)));
        view.createPartControl(shell);
        shell.open();

        assertTrue(view.isLinkedToPreferredEditor());
        // XML_IN holds no line break, so a newline in the tab shows that the view reformatted the
        // sample.
        assertTrue(text(view.getSampleDataViewer().getTabFolder()).contains("\n"), "the sample is pretty printed");
        assertTrue(action(toolBar, ExecuteTestRunAction.class).isEnabled());
        // Nothing has run yet, so there is no result to clear.
        assertFalse(action(toolBar, ClearTestRunResultAction.class).isEnabled());

        view.executeTestRun();
        assertTrue(view.hasTestRunResult());
        // The first item's qty of 2 comes out doubled.
        assertTrue(text(view.getTestRunResultViewer().getTabFolder()).contains("<qty>4</qty>"));
        assertTrue(action(toolBar, ClearTestRunResultAction.class).isEnabled());

        Path out = dir.resolve("out/result.xml");
        view.executeTestRun(out);
        // The file has to match byte for byte, declaration included.
        assertEquals(XQueryMapTestSupport.XML_OUT, new String(Files.readAllBytes(out), StandardCharsets.UTF_8));

        // Kept before clearing so the test can see that the tab's control was disposed along with
        // the tab.
        Control shown = view.getTestRunResultViewer().getTabFolder().getSelection().getControl();
        view.clearTestRunResult();
        assertFalse(view.hasTestRunResult());
        assertEquals(0, view.getTestRunResultViewer().getTabFolder().getItemCount());
        assertTrue(shown.isDisposed(), "the viewer of the cleared result is disposed with its tab");
        view.dispose();
    }

    @Test
    void samplesArePrintedByTheirRepresentation() throws Exception {
        // These samples are printed without a shell, so only the display is created.
        UiTestSupport.display();
        UiTestSupport.registry("010_ui", "067_testrun");
        IWorkspaceRoot root = UiTestSupport.workspace(dir);
        Files.createDirectories(dir.resolve("proj"));
        Files.write(dir.resolve("proj/po.x12"), "ISA*00*X~GS*PO*1~ST*850*1~".getBytes(StandardCharsets.US_ASCII));
        Files.write(dir.resolve("proj/po.edi"), "UNB+UNOA:1+A+B'UNH+1+ORDERS'".getBytes(StandardCharsets.US_ASCII));
        Files.write(dir.resolve("proj/rec.bin"), new byte[] { 0x41, 0x42, 0x00, 0x7f });
        Files.write(dir.resolve("proj/order.json"), "{\"qty\":2}".getBytes(StandardCharsets.UTF_8));

        // X12 text is broken after each ~ segment end and EDIFACT text after each ' segment end.
        assertEquals("ISA*00*X~\nGS*PO*1~\nST*850*1~\n", print(root, "po.x12", Representation.X12, false));
        assertEquals("UNB+UNOA:1+A+B'\nUNH+1+ORDERS'\n", print(root, "po.edi", Representation.EDIFACT, false));
        // Binary FLAT content comes out as a hex dump led by an eight-digit offset; JSON comes
        // back unchanged.
        assertTrue(print(root, "rec.bin", Representation.FLAT, true).startsWith("00000000  41 42 00 7F"));
        assertEquals("{\"qty\":2}", print(root, "order.json", Representation.JSON, false));
    }

    /**
     * Builds sample content for /proj/<name> with US-ASCII as its encoding, loads it and returns
     * the text the view would show.
     */
    private static String print(IWorkspaceRoot root, String name, Representation representation, boolean binary) {
        IFile file = root.getFile(new org.eclipse.core.runtime.Path("/proj/" + name));
        SampleFileContent content = new SampleFileContent(new InputSampleFile("/in", name, file, null, representation,
                "US-ASCII", binary));
        content.loadContent();
        return content.get();
    }

    private static IAction action(ToolBarManager toolBar, Class<?> type) {
        // Each toolbar item is assumed to be an ActionContributionItem; the first action of the
        // asked type is returned.
        for (IContributionItem item : toolBar.getItems()) {
            IAction action = ((ActionContributionItem) item).getAction();
            if (type.isInstance(action)) {
                return action;
            }
        }
        // The failure names the action type that was not found.
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * The text shown in the selected tab.
     */
    private static String text(org.eclipse.swt.custom.CTabFolder folder) {
        // An empty string when no tab is selected.
        return folder.getSelection() == null ? "" : styledText(folder.getSelection().getControl()).getText();
    }

    /**
     * Depth-first search for the first StyledText; the top control must be a StyledText or a
     * Composite, and other child widgets are skipped.
     */
    private static StyledText styledText(Control control) {
        if (control instanceof StyledText) {
            return (StyledText) control;
        }
        for (Control child : ((Composite) control).getChildren()) {
            if (child instanceof StyledText || child instanceof Composite) {
                StyledText text = styledText(child);
                if (text != null) {
                    return text;
                }
            }
        }
        // null when no StyledText is found under this branch, so the caller keeps searching its
        // siblings.
        return null;
    }

    /**
     * Runs an exported XQuery map (XML in, XML out) on the sample file of its input.
     */
    static class XQueryTestRun implements TestRunContext {

        private final InputSampleFile sample;

        private final MapExecutor executor;

        /**
         * Set only after a successful run and reset by clear.
         */
        private TestRunResult lastResult;

        XQueryTestRun(Path export, InputSampleFile sample) throws Exception {
            this.sample = sample;
            // Exports under the test's export folder the map with XML input and output from the
            // shared support, as project TestRunShop, map orders.
            ClassLoader cl = XQueryMapTestSupport.exportMap(export, "TestRunShop", "orders", XQueryMapTestSupport.XQUERY,
                    XQueryMapTestSupport.ioConfig(Direction.INPUT, XQueryMapTestSupport.xml(true)),
                    XQueryMapTestSupport.ioConfig(Direction.OUTPUT, XQueryMapTestSupport.xml(false)));
            // The loader is switched before the executor is obtained and set up, so both steps run
            // with a loader that sees the exported folder.
            Thread.currentThread().setContextClassLoader(cl);
            executor = MapExecutorFactory.get(false);
            executor.setUp("orders", new MapLocation("TestRunShop", "orders"));
        }

        @Override
        public void executeTestRun(TestRunListener listener) {
            // Output is buffered in memory, and the same StreamResult goes into Result1 so the
            // view can reach it.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(out);
            // The sample's stream is closed on every path, failures included.
            try (InputStream in = sample.getFile().getContents()) {
                MapExecutionStatus status = executor.createMapExecutionCommand(new MapLocation("TestRunShop", "orders"))
                        .setSource(new StreamSource(in)).setResult(result).execute();
                // On a failed status no result is stored, so lastResult keeps any earlier one.
                if (!status.isOK()) {
                    listener.onTestRunFailed();
                    return;
                }
            } catch (Exception e) {
                listener.onTestRunFailed();
                return;
            }
            // Decoded as UTF-8, the encoding Result1 reports.
            lastResult = new Result1(new String(out.toByteArray(), StandardCharsets.UTF_8), result);
            listener.onTestRunOk(lastResult);
        }

        @Override
        public List<InputSampleFile> getInputSampleFiles() {
            // The one sample passed to the constructor is the only input.
            return Collections.singletonList(sample);
        }

        @Override
        public TestRunResult getLastResult() {
            return lastResult;
        }

        @Override
        public void clear() {
            lastResult = null;
        }

        @Override
        public boolean isMultiOutput() {
            // There is a single output, the one Result1 stands for.
            return false;
        }

        @Override
        public void reloadInputSampleFiles() {
        }

        @Override
        public boolean updateInputSampleFile(InputSampleFile oldSample, IFile newSample) {
            // Replacing the sample is not supported; false tells the caller nothing changed.
            return false;
        }

        @Override
        public void addInputSampleFilesChangeListener(InputSampleFilesChangeListener listener) {
        }

        @Override
        public void removeInputSampleFilesChangeListener(InputSampleFilesChangeListener listener) {
        }

        @Override
        public boolean canShowSampleFile(String docName) {
            return false;
        }

        @Override
        public void showSampleFile(String docName) {
        }

        @Override
        public void goToMapElement(String elementPath, boolean updateOutput) {
        }

        @Override
        public boolean canShowOutputResult(String outputName) {
            return false;
        }

        @Override
        public void showOutputResult(String outputName) {
        }

        @Override
        public String getOutputSingleElemXPath() {
            return null;
        }

        @Override
        public void setOutputSingleElemXPath(String xPath) {
        }

        @Override
        public String getOutputSingleElemIndexedPath() {
            return null;
        }

        @Override
        public void setOutputSingleElemIndexedPath(String indexedPath) {
        }

        @Override
        public void dispose() {
        }

        @Override
        public void openAndExecute() {
        }
    }

    /**
     * The one XML output of a run.
     */
    static class Result1 implements TestRunResult, TestRunOutputResult, TestRunRawResult {

        /**
         * The run's output already decoded from UTF-8.
         */
        private final String content;

        private final Result result;

        Result1(String content, Result result) {
            this.content = content;
            this.result = result;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public boolean hasResults() {
            // Always true, since a Result1 is only made after a successful run.
            return true;
        }

        @Override
        public List<TestRunOutputResult> getOutputResults() {
            // A new mutable list on each call, so a caller may change it without touching this
            // result.
            return new ArrayList<>(Collections.singletonList(this));
        }

        @Override
        public TestRunOutputResult getOutputResult(int index) {
            // Any index gives this same single output.
            return this;
        }

        @Override
        public TestRunOutputResult getOutputResult(String name) {
            // Any name gives this same single output.
            return this;
        }

        @Override
        public List<TestRunRawResult> getRawResults() {
            return Collections.singletonList(this);
        }

        @Override
        public String getOutputElemPath() {
            // The path of the order element the map writes.
            return "/order";
        }

        @Override
        public String getName() {
            return "order";
        }

        @Override
        public Representation getRepresentation() {
            return Representation.XML;
        }

        @Override
        public Result getResult() {
            return result;
        }

        @Override
        public String getEncoding() {
            return "UTF-8";
        }
    }
}
