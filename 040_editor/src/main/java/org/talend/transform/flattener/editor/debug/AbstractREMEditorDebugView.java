/*
 * A debug view for the Eclipse workbench that follows the active editor and runs an input
 * structure through a flattening pipeline. Each stage is shown in result tabs: the input Avro
 * schema, stats, flattened schema tables, output Avro schemas and the generated map XML. A part
 * listener keeps activeEditor linked to the last activated editor. Long jobs go through
 * runInUIThread on a worker thread with a progress monitor, then post their widget updates back
 * with Display.asyncExec and refresh the toolbars. The steps are createFlattener, then
 * buildFlattenedModel, then buildStructure or buildMap, all sharing flattenerContext, flattener
 * and flattenedModel.
 */
package org.talend.transform.flattener.editor.debug;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.TreeAction;
import com.valtano.base.TreeActionComposite;
import com.valtano.gui.eclipse.VersionContributionItem;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorMainObjectImpl;
import com.valtano.transform.exporting.ExporterAvro;
import com.valtano.transform.exporting.ExporterAvroFactory;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.monitor.StandardProgressMonitor;
import com.valtano.transform.runtime.monitor.UnknownProgressMonitor;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeFactory;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.avro.Schema;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IProgressService;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.editor.XmlMapFlattener;
import org.talend.transform.flattener.editor.FlattenerContext;
import org.talend.transform.flattener.editor.FlatteningMapUtils;
import org.talend.transform.flattener.editor.rem.REMController;
import org.talend.transform.flattener.editor.rem.REMEditor;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.REMNodeCollector;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.pivot.PivotSelector;
import org.talend.transform.flattener.schema.FlattenedModel;
import org.talend.transform.flattener.schema.FlattenedSchemaModel;
import org.talend.transform.flattener.schema.multi.MultiFlattenedSchemaModel;
import org.talend.transform.flattener.map.FlatteningMap;
import org.talend.transform.schema.SchemaExternalConstants;

public abstract class AbstractREMEditorDebugView extends ViewPart implements
        IREMDebugView {

    /**
     * Separator used to split identifying paths, both when walking up a path in findModelNode and
     * when cutting a structure path down to its folder.
     */
    private static final String PATH_SEP = "/";

    /**
     * Folder name that getOutputFolderPath strips as a leading segment and that buildMap passes
     * when resolving the resource folder.
     */
    private static final String STRUCT_FOLDER_NAME = "Structures";

    protected static final String EMPTY_STRING = ""; //$NON-NLS-1$

    protected Composite composite;

    protected StructNode inputStructure;

    protected REMEditor mainEditor;

    protected Schema inputSchema;

    protected IPartListener partListener;

    protected IEditorPart activeEditor;

    protected OutputLimitContributionItem outputLimitContributionItem;

    protected Set<Font> fonts = new HashSet<>();

    protected Text inputAvroSchemaText;

    protected Text statsText;

    protected List<Text> outputAvroSchemaTexts = new ArrayList<>();

    protected List<TableViewer> fsmViewers = new ArrayList<>();

    /**
     * Index of the first flattened schema tab in the result folder; -1 means no such tabs exist,
     * and clearResultTabFolder only removes tabs when it is above 0.
     */
    protected int fsmTabStartIndex = -1;

    /**
     * Index of the first output Avro tab; -1 when none has been added.
     */
    protected int outAvroTabStartIndex = -1;

    /**
     * Index of the Map XML tab as reported by updateMapXmlTabIndex; -1 when the tab is absent.
     */
    protected int mapXmlTabIndex = -1;

    protected VersionContributionItem versionContributionItem;

    protected OutputRepContributionItem outputRepContributionItem;

    protected FlatteningMap flatteningMap;

    protected Text mapXmlText;

    protected XmlMapFlattener flattener;

    /**
     * Shared with the flattener built in createFlattener, which reads the output structure name
     * and input structure from it; clear replaces it with a fresh instance and also drops the
     * flattener, so createFlattener must run again before any build step.
     */
    protected FlattenerContext flattenerContext = new FlattenerContext();

    protected FlattenedModel flattenedModel;

    /**
     * Assigned only in createFlattener, so buildMap depends on createFlattener having run first.
     */
    private EditorApi editorApi;

    /**
     * The version from the toolbar item becomes the suffix of the output structure name in
     * createFlattener.
     */
    protected int getVersion() {
        return versionContributionItem.getVersion();
    }

    public Schema getOutputSchema() {
        return flattenerContext.getOutputSchema();
    }

    public List<Schema> getMutliOutputSchema() {
        return flattenerContext.getMultiOutputSchemas();
    }

    /**
     * True when the context has either a single output schema or at least one schema in its
     * multi-output list.
     */
    @Override
    public boolean hasOutputSchema() {

        if (flattenerContext.getOutputSchema() != null) {
            return true;
        }

        if (flattenerContext.getMultiOutputSchemasSize() > 0) {
            return true;
        }

        return false;
    }

    /**
     * The listener ignores parts that are not editors, so activating this view itself keeps the
     * current link. Activating a different editor first unlinks the old one and then links the new
     * one, while activating the linked editor again changes nothing.
     */
    protected void initPartListener() {
        partListener = new IPartListener() {

            @Override
            public void partOpened(IWorkbenchPart part) {
            }

            @Override
            public void partDeactivated(IWorkbenchPart part) {

            }

            @Override
            public void partClosed(IWorkbenchPart part) {
                if (part instanceof IEditorPart) {
                    IEditorPart closedEditor = (IEditorPart) part;
                    if (closedEditor == activeEditor) {
                        unlinkEditor(false);
                    }
                }

            }

            @Override
            public void partBroughtToTop(IWorkbenchPart part) {
            }

            @Override
            public void partActivated(IWorkbenchPart part) {
                if (part instanceof IEditorPart) {
                    IEditorPart activatedEditor = (IEditorPart) part;
                    if (activeEditor != null && activeEditor != activatedEditor) {
                        unlinkEditor(false);
                    }

                    if (activeEditor == null) {
                        linkEditor(activatedEditor);
                    }
                }

            }
        };

        // Registered on the site's page; dispose removes it from that page.
        getSite().getPage().addPartListener(partListener);
    }

    /**
     * Unlike clear, this also refreshes the toolbars so their enablement reflects the emptied
     * state.
     */
    @Override
    public void clearAll() {
        clear();
        refreshToolbars();
    }

    /**
     * Resets the model state only: the tabs in the result folder are left in place, and removing
     * them is clearResultTabFolder's job. A new context discards any output schemas, so
     * hasOutputSchema turns false.
     */
    protected void clear() {
        inputStructure = null;
        inputSchema = null;
        flattener = null;
        flatteningMap = null;
        mainEditor.setModel(null, true);
        versionContributionItem.reset();
        outputLimitContributionItem.reset();
        flattenerContext = new FlattenerContext();
    }

    /**
     * Tabs are removed from the end towards the start so that each index still in use stays valid.
     * Map XML is added last by buildMap, so it goes first. Output Avro tabs are then cut from the
     * end down to outAvroTabStartIndex, which leaves only flattened schema tabs from
     * fsmTabStartIndex to the end. Each index is reset to -1 afterwards.
     */
    protected void clearResultTabFolder() {
        TabFolder resultTabFolder = getResultTabFolder();

        // Map XML
        if (mapXmlTabIndex > 0) {
            disposeTabItem(resultTabFolder.getItem(mapXmlTabIndex));
            mapXmlText = null;
            mapXmlTabIndex = -1;
        }

        // Output Avro
        if (outAvroTabStartIndex > 0) {
            for (int i = resultTabFolder.getItemCount() - 1; i >= outAvroTabStartIndex; i--) {
                disposeTabItem(resultTabFolder.getItem(i));
            }
            outAvroTabStartIndex = -1;
        }

        // FSMs
        if (fsmTabStartIndex > 0) {
            for (int i = resultTabFolder.getItemCount() - 1; i >= fsmTabStartIndex; i--) {
                disposeTabItem(resultTabFolder.getItem(i));
            }
            fsmTabStartIndex = -1;
        }
    }

    /**
     * A tab item does not dispose its control, so the control goes first; its font is released
     * with it (see setFont).
     */
    protected void disposeTabItem(TabItem item) {
        if (item.getControl() != null) {
            item.getControl().dispose();
        }
        item.dispose();
    }

    /**
     * Adds IN-AVRO and then STATS. The fixed indices used later (2 for the first schema tab, 3 for
     * single-output Avro) match a folder that held only these two tabs before.
     */
    protected void initResultTabFolder(TabFolder tabFolder) {
        inputAvroSchemaText = addTextTabItem(tabFolder, "IN-AVRO");

        statsText = addStatsTabItem(tabFolder);
    }

    protected void clearStats() {
        statsText.setText(EMPTY_STRING);
    }

    protected void clearInputAvro() {
        inputAvroSchemaText.setText(EMPTY_STRING);
    }

    /**
     * Empties the text widgets and forgets the output ones, but their tabs stay until
     * clearResultTabFolder disposes them.
     */
    protected void clearAvro() {
        clearInputAvro();
        clearOutputAvro();
    }

    protected void clearOutputAvro() {

        for (Text outputAvroSchemaText : outputAvroSchemaTexts) {
            outputAvroSchemaText.setText(EMPTY_STRING);
        }
        outputAvroSchemaTexts.clear();
    }

    protected Text addStatsTabItem(TabFolder tabFolder) {
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText("STATS");
        Text text = new Text(tabFolder, SWT.MULTI | SWT.H_SCROLL
                | SWT.V_SCROLL);
        setFont(text);
        tabItem.setControl(text);
        return text;
    }

    protected TableViewerColumn createTableViewerColumn(
            TableViewer tableViewer, String name, int width,
            boolean resizable, int style) {

        TableViewerColumn column = new TableViewerColumn(tableViewer, style);
        column.getColumn().setText(name);
        column.getColumn().setResizable(resizable);
        column.getColumn().setWidth(width);
        return column;
    }

    protected Text addTextTabItem(TabFolder tabFolder, String title) {
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(title);
        Text text = new Text(tabFolder, SWT.MULTI | SWT.H_SCROLL
                | SWT.V_SCROLL);
        setFont(text);
        tabItem.setControl(text);
        return text;
    }

    /**
     * The index argument is passed on to createFDSMViewer, which does not read it, so only the
     * title and tooltip tell the tabs apart.
     */
    protected TableViewer addFSMTabItem(TabFolder tabFolder, String title,
            String tooltip, int index) {
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(title);
        tabItem.setToolTipText(tooltip);

        TableViewer fsmViewer = createFSMViewer(tabFolder, index);
        tabItem.setControl(fsmViewer.getTable());

        return fsmViewer;
    }

    /**
     * Builds a four-column table (name, type, source path, max occurs contexts), each column with
     * its own label provider, and rows supplied by the flattened schema content provider from the
     * FlattenedSchemaModel set as input.
     */
    protected TableViewer createFSMViewer(TabFolder tabFolder, int index) {

        TableViewer tableViewer = new TableViewer(tabFolder, SWT.MULTI
                | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        Table table = tableViewer.getTable();
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        TableViewerColumn column = createTableViewerColumn(tableViewer, "Name",
                400, true, SWT.LEAD);
        column.setLabelProvider(new ColumnNameLabelProvider());

        column = createTableViewerColumn(tableViewer, "Type", 80, true,
                SWT.CENTER);
        column.setLabelProvider(new ColumnTypeLabelProvider());

        column = createTableViewerColumn(tableViewer, "Source Original Path",
                200, true, SWT.CENTER);
        column.setLabelProvider(new OriginalPathLabelProvider());

        column = createTableViewerColumn(tableViewer, "Max Occurs Contexts",
                200, true, SWT.CENTER);
        column.setLabelProvider(new MaxOccursContextLabelProvider());

        tableViewer.setContentProvider(new FlattenedSchemaContentProvider());
        return tableViewer;
    }

    /**
     * Every call creates a new Font. Each one is released when its text is disposed, and is
     * recorded so disposeFonts can release it, because SWT fonts hold OS resources that widgets
     * do not free.
     */
    protected void setFont(Text text) {
        FontData fontData = new FontData("consolas", 10, SWT.NORMAL);
        final Font font = new Font(text.getDisplay(), fontData);
        text.setFont(font);
        fonts.add(font);
        text.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                fonts.remove(font);
                font.dispose();
            }
        });
    }

    /**
     * Base linking only records the editor; unlinkEditor clears it, and onDispose is not read at
     * this level.
     */
    protected void linkEditor(IEditorPart editor) {
        this.activeEditor = editor;
    }

    protected void unlinkEditor(boolean onDispose) {
        this.activeEditor = null;
    }

    /**
     * The unknown flag selects an indeterminate monitor, begun here and always ended in the
     * finally block. Otherwise the JFace monitor is converted to a standard one, and beginning and
     * ending tasks is left to the runnable.
     */
    protected void runInUIThread(final boolean unknown,
            final RunnableWithMonitor runnable) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IProgressService service = workbench.getProgressService();
        try {
            // With fork set to true, the runnable runs off the UI thread and can be cancelled.
            // Callers must therefore post widget updates through Display.asyncExec. A failure is
            // shown to the user in an error dialog; an interrupt is only printed.
            service.run(true, true, new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor)
                        throws InvocationTargetException {
                    if (unknown) {
                        monitor.beginTask(EMPTY_STRING, IProgressMonitor.UNKNOWN);
                        try {
                            ProgressMonitor pm = UnknownProgressMonitor
                                    .convert(monitor);
                            runnable.run(pm);
                        } finally {
                            monitor.done();
                        }
                    } else {
                        ProgressMonitor pm = StandardProgressMonitor
                                .convert(monitor);
                        runnable.run(pm);
                    }
                }
            });
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
            // The wrapped exception is shown when present, so the dialog names the runnable's
            // failure instead of the wrapper.
            Throwable cause = e1.getTargetException() != null ? e1.getTargetException() : e1;
            MessageDialog.openError(getSite().getShell(), "Error", cause.toString());
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns null when the active editor is not an EditorMainObjectImpl, including when no editor
     * is linked.
     */
    protected StructNode getCurrentStructure() {

        if (activeEditor instanceof EditorMainObjectImpl) {

            EditorMainObjectImpl editor = (EditorMainObjectImpl) activeEditor;
            return getStructNode(editor);
        }

        return null;
    }

    /**
     * A structure editor gives its own structure. A mapping editor gives the input or output
     * structure that contains the selected node, checking input first. Any other main node, or a
     * selection outside both structures, gives null.
     */
    protected StructNode getStructNode(EditorMainObjectImpl editor) {
        BaseMainNode mainNode = editor.getMainNode();
        // Structure
        if (mainNode instanceof StructNode) {
            return (StructNode) mainNode;
        }

        // Mapping
        if (mainNode instanceof MapNode) {
            MapNode mapNode = (MapNode) mainNode;
            BaseNode selectedNode = editor.getSelectedNode();
            StructNode inputStruct = mapNode.getInputStruct();
            if (isNodeOfStruct(selectedNode, inputStruct)) {
                return inputStruct;
            }

            StructNode outputStruct = mapNode.getOutputStruct();
            if (isNodeOfStruct(selectedNode, outputStruct)) {
                return outputStruct;
            }
        }

        return null;
    }

    protected boolean isNodeOfStruct(BaseNode node, StructNode structNode) {
        ElemNode rootElem = structNode.getRootElem();
        return rootElem.isAncestorOf(node);
    }

    /**
     * The exporter follows the structure's effective representation runtime and includes both the
     * root element and documentation in the Avro output.
     */
    protected ExporterAvro createExporter(StructNode node) {
        ExporterAvro exporter = ExporterAvroFactory.create(node
                .getEffectiveRepRuntime());
        exporter.setExportRootElement(true);
        exporter.setIncludeDocumentation(true);
        return exporter;
    }

    /**
     * Creates a fresh CSV representation runtime on the shared editor's runtime engine for each
     * call.
     */
    protected RepRuntime getCsvRepRuntime() {
        Editor tdmEditor = Editor.getOrCreateEditor();
        return RepRuntimeFactory.createRepRuntime("CSV",
                tdmEditor.getRuntimeEngine());
    }

    /**
     * Walks up the path until the model knows a prefix. For "/a/b/c" it tries "/a/b/c", "/a/b" and
     * "/a"; for "/a" the last separator is at index 0, so the walk stops and null is returned.
     * Null or empty paths fall through after the first lookup.
     */
    protected FlattenNode findModelNode(RepeatableElementModel model,
            String originalPath) {
        String path = originalPath;
        FlattenNode node = model.findNodeWithPath(path);
        while (node == null && path != null && !path.isEmpty()) {
            int index = path.lastIndexOf(PATH_SEP);
            if (index > 0) {
                path = path.substring(0, index);
                node = model.findNodeWithPath(path);
            } else {
                path = null;
            }
        }
        return node;
    }

    @Override
    public boolean hasModel() {
        if (mainEditor != null && mainEditor.hasModel()) {
            return true;
        }
        return false;
    }

    /**
     * True only when more than one node of the main editor's model is marked as output; zero or
     * one output node counts as a single-output context.
     */
    @Override
    public boolean isMultiOutputContext() {
        if (mainEditor == null) {
            return false;
        }

        RepeatableElementModel rem = mainEditor.getModel();
        REMNodeCollector collector = new REMNodeCollector(
                new REMNodeCollector.Collector() {

                    @Override
                    public boolean collect(REMNode node, REMNode.AvroType type) {
                        return node.isOutput();
                    }
                });
        rem.accept(collector);
        if (collector.getCollectedNodes().size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * Collects every qualifying node first and then sets them all as outputs in one controller
     * call, skipped when nothing qualifies.
     */
    protected void setOutputSettings(RepeatableElementModel rem,
            int primitiveLimits) {
        REMController controller = mainEditor.getController();
        List<REMNode> outputNodes = new ArrayList<>();
        setOutputSettings(rem.getRoot(), primitiveLimits, outputNodes);
        if (!outputNodes.isEmpty()) {
            controller.setOutput(true,
                    outputNodes.toArray(new REMNode[outputNodes.size()]));
        }
    }

    /**
     * Depth-first over all children. A repeatable element not yet marked output is chosen when its
     * primitive count reaches the limit: with a limit of 3, a node with 3 primitives is chosen and
     * one with 2 is not. Chosen nodes are cast to REMNode.
     */
    protected void setOutputSettings(FlattenNode node, int primitiveLimits,
            List<REMNode> outputNodes) {
        // set output if needed
        if (node.isRepeatableElement() && !node.isOutput()) {
            if (node.getPrimitiveNumber() >= primitiveLimits) {
                outputNodes.add((REMNode) node);
            }
        }

        for (int i = 0; i < node.getChildrenSize(); i++) {
            setOutputSettings(node.getChild(i), primitiveLimits, outputNodes);
        }
    }

    /**
     * Pivot selection runs on the worker thread with a determinate monitor. The cancel state is
     * read there and captured, so the UI refresh and reveal posted afterwards are skipped when the
     * user cancelled.
     */
    protected void selectPivotSingleOutput() {
        runInUIThread(false, new RunnableWithMonitor() {

            @Override
            public void run(ProgressMonitor monitor) {
                PivotSelector pivotSelector = new PivotSelector();
                RepeatableElementModel mainModel = mainEditor.getModel();
                final REMNode mainPivot = pivotSelector.selectPivot(mainModel,
                        monitor);
                final boolean canceled = monitor.isCanceled();
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        if (!canceled) {
                            mainEditor.refresh();
                            mainEditor.reveal(mainPivot);
                            refreshToolbars();
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs createFlattener to have run, since it uses flattener and the model held by
     * flattenerContext. The flattened model is stored on the worker thread; the UI then adds
     * schema tables and Avro tabs, picking the multi or single variant from the context's
     * multi-output flag and casting the model to match, and selects the first schema tab.
     */
    protected void buildFlattenedModel() {

        runInUIThread(true, new RunnableWithMonitor() {

            @Override
            public void run(ProgressMonitor monitor) {

                flattenedModel = flattener.buildFlattenedModel(inputSchema,
                        flattenerContext.getModel(), monitor);
                flattenerContext.setFlattenedModel(flattenedModel);
                final boolean canceled = monitor.isCanceled();
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        if (!canceled) {
                            if (flattenerContext.isMultiOutputEnabled()) {
                                updateFSMViewers((MultiFlattenedSchemaModel) flattenedModel);
                                updateOutputAvroSchemaTexts((MultiFlattenedSchemaModel) flattenedModel);
                            } else {
                                updateFSMViewer((FlattenedSchemaModel) flattenedModel);
                                updateOutputAvroSchemaText(flattenerContext
                                        .getOutputSchema());
                            }

                            getResultTabFolder().setSelection(
                                    fsmTabStartIndex);
                            refreshToolbars();
                        }
                    }
                });

            }
        });
    }

    /**
     * Subclasses supply the folder that holds every result tab added here.
     */
    protected abstract TabFolder getResultTabFolder();

    /**
     * Single output places one schema tab at index 2 and this Avro tab after it, hence the start
     * index 3.
     */
    protected void updateOutputAvroSchemaText(Schema schema) {
        Text outputAvroSchemaText = addTextTabItem(getResultTabFolder(),
                "OUT-AVRO");
        outputAvroSchemaTexts.add(outputAvroSchemaText);
        outputAvroSchemaText.setText(schema.toString(true));
        outAvroTabStartIndex = 3;
    }

    /**
     * With n outputs the schema tabs occupy indices 2 to n+1, so the Avro tabs start at 2+n; for 3
     * outputs they are at 5, 6 and 7, labelled OUT-AVRO-1 to OUT-AVRO-3.
     */
    protected void updateOutputAvroSchemaTexts(MultiFlattenedSchemaModel mfsm) {

        for (int i = 0; i < mfsm.getNumberOfOutputs(); i++) {
            Text outputAvroSchemaText = addTextTabItem(getResultTabFolder(),
                    "OUT-AVRO-" + (i + 1));
            outputAvroSchemaTexts.add(outputAvroSchemaText);
            outputAvroSchemaText.setText(mfsm.getFlattenedOutput(i).getSchema()
                    .toString(true));
        }
        outAvroTabStartIndex = 2 + mfsm.getNumberOfOutputs();
    }

    protected void updateFSMViewer(FlattenedSchemaModel fsm) {
        TableViewer fsmViewer = addFSMTabItem(getResultTabFolder(), "FSM",
                fsm.getName(), 0);
        fsmViewers.add(fsmViewer);
        fsmViewer.setInput(fsm);
        fsmTabStartIndex = 2;
    }

    /**
     * Adds one tab per output, labelled FSM-1, FSM-2 and so on, each using the schema model's name
     * as tooltip.
     */
    protected void updateFSMViewers(MultiFlattenedSchemaModel mfsm) {
        for (int i = 0; i < mfsm.getNumberOfOutputs(); i++) {
            FlattenedSchemaModel fsm = mfsm.getFlattenedOutput(i).getFsm();
            int index = i + 1;
            TableViewer fsmViewer = addFSMTabItem(getResultTabFolder(), "FSM-"
                    + index, fsm.getName(), index);
            fsmViewers.add(fsmViewer);
            fsmViewer.setInput(fsm);
        }

        fsmTabStartIndex = 2;
    }

    /**
     * Detaches the viewers and forgets them, which makes hasFlattenedModel false; their tabs
     * remain until clearResultTabFolder runs.
     */
    protected void clearFSMs() {
        for (TableViewer fsmViewer : fsmViewers) {
            fsmViewer.setInput(null);
        }

        fsmViewers.clear();
    }

    protected String getFSMName() {
        String inputStructName = inputStructure.getName();
        return "Flattened_" + inputStructName;
    }

    /**
     * Names follow the input structure and version: input "Order" at version 2 gives structure and
     * model "Flattened_Order_2" and output "Flattened_Order_2_out". The output folder is the
     * input's full path up to its last separator, with project and structure folder prefixes
     * stripped. CSV is the default representation.
     */
    protected XmlMapFlattener createFlattener() {
        Editor tdmEditor = Editor.getOrCreateEditor();
        editorApi = tdmEditor.getEditorApi();

        String outputStructName = getFSMName() + "_" + getVersion();
        String selectedStructPath = inputStructure.getFullIdentifyingPath();
        int index = selectedStructPath.lastIndexOf(PATH_SEP);
        String folderPath = selectedStructPath.substring(0, index);
        RuntimeEngineInternal runtime = tdmEditor.getRuntimeEngine();

        flattenerContext.setOutputStructureName(outputStructName);
        flattenerContext.setInputStructure(inputStructure);

        flattener = new XmlMapFlattener(flattenerContext, runtime,
                editorApi.getCurrentProject(), new TreeActionComposite(
                        EMPTY_STRING, runtime.getEditor()));

        flattener.setOutputFolderPath(getOutputFolderPath(folderPath, editorApi
                .getCurrentProject().getName()));

        flattener
                .setOutputRepresentation(SchemaExternalConstants.Representation.CSV);
        flattener.setFlattenedModelName(outputStructName);
        String flattenedOutputName = outputStructName + "_out";
        flattener.setFlattenedOutputName(flattenedOutputName);
        return flattener;
    }

    /**
     * Does nothing without an input structure. MAP representation is applied when the toolbar asks
     * for it, otherwise the flattener keeps the representation it already has. The toolbar refresh
     * is posted even when the build was cancelled.
     */
    @Override
    public void buildStructure() {

        if (inputStructure == null) {
            return;
        }

        if (outputRepContributionItem != null
                && outputRepContributionItem.getOutputRep() == OutputRepContributionItem.OutputRep.MAP) {
            flattener.setOutputRepresentation(
                    SchemaExternalConstants.Representation.MAP);
        }

        runInUIThread(true, new RunnableWithMonitor() {

            @Override
            public void run(ProgressMonitor monitor) {
                StructNode structure = flattener
                        .createOutputStructure(flattenedModel, monitor);
                // null when the user cancelled
                if (structure != null) {
                    structure.uiOpen();
                }
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        refreshToolbars();
                    }
                });
            }
        });
    }

    /**
     * Strips a leading project segment and then a leading structure folder segment. For
     * "/Proj/Structures/sub" with project "Proj": "Proj/Structures/sub", then "/Structures/sub",
     * then "Structures/sub", then "/sub". The result keeps a leading separator when something
     * follows the stripped prefix.
     */
    private String getOutputFolderPath(String folder, String projectName) {
        String folderPath = folder;
        folderPath = removeSepIfNeeded(folderPath);
        if (folderPath.startsWith(projectName)) {
            folderPath = folderPath.substring(projectName.length());
        }

        folderPath = removeSepIfNeeded(folderPath);
        if (folderPath.startsWith(STRUCT_FOLDER_NAME)) {
            folderPath = folderPath.substring(STRUCT_FOLDER_NAME.length());
        }

        return folderPath;
    }

    private String removeSepIfNeeded(String path) {
        if (path.startsWith(PATH_SEP)) {
            return path.substring(1);
        }

        return path;
    }

    /**
     * The tab's position comes from the subclass, because where it lands depends on tabs that
     * subclass added.
     */
    protected void updateMapXmlText(FlatteningMap map) {
        mapXmlText = addTextTabItem(getResultTabFolder(), "Map XML");
        mapXmlText.setText(map.toXmlAsString());

        mapXmlTabIndex = updateMapXmlTabIndex();
    }

    protected abstract int updateMapXmlTabIndex();

    @Override
    public boolean hasBuiltMap() {
        if (flatteningMap != null) {
            return true;
        }

        return false;
    }

    protected void clearMapXml() {
        if (mapXmlText != null) {
            mapXmlText.setText(EMPTY_STRING);
        }
    }

    /**
     * Depends on schema viewers being present rather than on flattenedModel, so clearFSMs makes it
     * false even though the model field stays set.
     */
    @Override
    public boolean hasFlattenedModel() {
        if (fsmViewers.size() > 0) {
            return true;
        }

        return false;
    }

    @Override
    public FlattenedModel getFlattenedModel() {
        return flattenedModel;
    }

    /**
     * Runs only with an input structure and at least one schema viewer, and also uses editorApi
     * and flattener from createFlattener. It creates a map main node named after the output
     * structure in the resource folder found from the input structure's folder, fills it through
     * the flattener, and then shows its XML.
     */
    @Override
    public void buildMap() {
        if (inputStructure == null || !hasFlattenedModel()) {
            return;
        }

        runInUIThread(true, new RunnableWithMonitor() {

            @Override
            public void run(ProgressMonitor monitor) {

                String inputStructPath = inputStructure.getIdentifyingPath();
                String targetFolderPath = FlatteningMapUtils
                        .getMapTargetFolderPath(inputStructPath);
                // 190 is the map node type
                BaseTypeNode mapType = editorApi.getRuntime()
                        .getType(190);
                String inputStructFullPath = inputStructure
                        .getFullIdentifyingPath();
                int index = inputStructFullPath
                        .lastIndexOf(PATH_SEP);
                String resourceFolderFullPath = FlatteningMapUtils
                        .getResourceFolderPath(
                                inputStructFullPath.substring(0, index),
                                STRUCT_FOLDER_NAME);
                IPath fullPath = new Path(resourceFolderFullPath);
                TreeAction action = mapType.createMainNodeAction(fullPath,
                        null, flattenerContext.getOutputStructureName(),
                        "Create flattened map");
                action.doAction();
                // The action's new node is cast to a main node before the flattener fills it, with
                // the target folder derived from the input structure's identifying path.
                BaseMainNode mapNode = (BaseMainNode) action.getNewNode();

                flatteningMap = flattener.populateFlatteningMap(mapNode,
                        targetFolderPath, monitor);

                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        updateMapXmlText(flatteningMap);
                        refreshToolbars();
                    }
                });
            }
        });
    }

    /**
     * Work handed to runInUIThread; it runs off the UI thread and receives the converted monitor.
     */
    protected static interface RunnableWithMonitor {
        void run(ProgressMonitor monitor);
    }

    /**
     * Case 1 is a leaf with 5 steps. Case 2 has two leaves with 5 and 10 steps. Case 3 has two
     * groups of three leaves with 5, 3, 8 and 10, 4, 4 steps: 34 sleeps of 500 ms, about 17
     * seconds. Any other value gives a task with no work.
     */
    protected DebugTask buildDebugTask(int testCase) {

        DebugTask task = new DebugTask("Main Task");
        switch (testCase) {
        case 1:
            task.setWork(5);
            break;
        case 2:
            task.addSubTask("Sub Task 1 (5)", 5);
            task.addSubTask("Sub Task 2 (10)", 10);
            break;
        case 3:
            DebugTask subTask1 = task.addSubTask("Sub Task 1");
            subTask1.addSubTask("Sub Task 1.1 (5)", 5);
            subTask1.addSubTask("Sub Task 1.2 (3)", 3);
            subTask1.addSubTask("Sub Task 1.3 (8)", 8);

            DebugTask subTask2 = task.addSubTask("Sub Task 2");
            subTask2.addSubTask("Sub Task 2.1 (10)", 10);
            subTask2.addSubTask("Sub Task 2.2 (4)", 4);
            subTask2.addSubTask("Sub Task 2.3 (4)", 4);
            break;
        }

        return task;
    }

    /**
     * Marks the case-3 tree as unknown so it runs under the indeterminate monitor.
     */
    @Override
    public void testMonitoring() {
        DebugTask task = buildDebugTask(3);

        task.setUnknown();

        runInUIThread(task.isUnknown(), new RunnableWithMonitor() {

            @Override
            public void run(ProgressMonitor monitor) {
                task.execute(monitor);
            }
        });
    }

    /**
     * Each added subtask adds one unit of work to its parent, and execute gives every child a
     * one-unit child monitor. A leaf's work counts its sleeps, and setWork overwrites that count.
     */
    protected static class DebugTask {
        private int taskWork = 0;
        private List<DebugTask> subTasks = new ArrayList<>();
        private String name;
        private static final int DEFAULT_DELAY = 500;
        private long delay = DEFAULT_DELAY;
        private boolean unknown = false;

        public DebugTask(String name) {
            this.name = name;
        }

        public void setUnknown() {
            this.unknown = true;
        }

        public boolean isUnknown() {
            return this.unknown;
        }

        public void setDelay(long delay) {
            this.delay = delay;
        }

        public void addSubTask(DebugTask task) {
            subTasks.add(task);
            taskWork++;
        }

        public DebugTask addSubTask(String subTaskName) {
            DebugTask subTask = new DebugTask(subTaskName);
            addSubTask(subTask);
            return subTask;
        }

        public DebugTask addSubTask(String subTaskName, int work) {
            DebugTask subTask = addSubTask(subTaskName);
            subTask.setWork(work);
            return subTask;
        }

        public void setWork(int work) {
            this.taskWork = work;
        }

        /**
         * Cancellation is checked before starting and before every step or child; the finally
         * block calls done even on an early return. An interrupted sleep is printed and ends the
         * task.
         */
        public void execute(ProgressMonitor monitor) {
            if (monitor.isCanceled()) {
                return;
            }

            monitor.beginTask(this.name, this.taskWork);
            try {
                if (subTasks.isEmpty()) {
                    for (int i = 0; i < taskWork; i++) {
                        if (monitor.isCanceled()) {
                            return;
                        }

                        Thread.sleep(this.delay);
                        monitor.worked(1);
                    }
                } else {
                    for (DebugTask subTask : subTasks) {
                        if (monitor.isCanceled()) {
                            return;
                        }

                        subTask.execute(monitor.newChild(1));
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                monitor.done();
            }
        }

    }

    /**
     * Releases the fonts still recorded; fonts of texts already disposed were removed by their
     * listeners.
     */
    protected void disposeFonts() {
        for (Font font : fonts) {
            font.dispose();
        }

        fonts.clear();
    }

    /**
     * Drops the model references, removes the part listener only if one was registered, and
     * releases the fonts before the workbench disposes the part.
     */
    @Override
    public void dispose() {

        inputStructure = null;
        inputSchema = null;
        flattener = null;
        flattenerContext = null;
        flatteningMap = null;
        if (partListener != null) {
            getSite().getPage().removePartListener(partListener);
            partListener = null;
        }
        disposeFonts();
        super.dispose();
    }

}
