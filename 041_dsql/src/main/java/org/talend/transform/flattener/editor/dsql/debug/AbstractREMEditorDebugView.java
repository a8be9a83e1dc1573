/*
 * Backs an Eclipse debug view that runs the flattening pipeline step by step on a model held by an
 * embedded editor and shows each result in a tab folder. A part listener links the view to
 * whichever editor part is active. Each step runs through the workbench progress service and posts
 * its widget updates back with Display.asyncExec: pivot selection, then building the flattened
 * model, then building the output structure or the map. The steps share flattenerContext,
 * flattenedModel and debugViewFlatteningMap, and record the tab indices they create so
 * clearResultTabFolder can dispose of those tabs later. Later steps return early unless earlier
 * ones left their state behind.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.gui.eclipse.VersionContributionItem;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorMainObjectImpl;
import com.valtano.transform.exporting.ExporterAvro;
import com.valtano.transform.exporting.ExporterAvroFactory;
import com.valtano.transform.map.MapNode;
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
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IProgressService;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.editor.FlattenerContext;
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
import org.talend.transform.schema.SchemaExternalConstants;

public abstract class AbstractREMEditorDebugView extends ViewPart implements IREMDebugView {

	/**
	 * Written into text widgets to blank them; never compared or parsed.
	 */
	protected static final String EMPTY_STRING = "";

	protected Composite composite;

	/** These are unmodified, used for debugging */
	protected StructNode inputStructure;

	/**
	 * Embedded editor that owns the model the steps work on; clear and the steps dereference it
	 * without a null check.
	 */
	protected REMEditor mainEditor;

	/**
	 * Passed to the flattened-model build; set to null by clear and dispose, and not assigned in
	 * the code shown here.
	 */
	protected Schema inputSchema;

	protected IPartListener partListener;

	protected IEditorPart activeEditor;

	protected OutputLimitContributionItem outputLimitContributionItem;

	/**
	 * Each font made by setFont, kept so it can be disposed with its tab or in disposeFonts, since
	 * SWT fonts are OS resources that are not freed automatically.
	 */
	protected Set<Font> fonts = new HashSet<Font>();

	protected Text inputAvroSchemaText;

	protected Text statsText;

	protected List<Text> outputAvroSchemaTexts = new ArrayList<Text>();

	protected List<TableViewer> fsmViewers = new ArrayList<TableViewer>();

	/**
	 * Tab index where the FSM tabs begin, or -1 when there are none; clearResultTabFolder disposes
	 * from here to the last tab.
	 */
	protected int fsmTabStartIndex = -1;

	/**
	 * Tab index where the OUT-AVRO tabs begin, or -1; 3 with one output, 2 plus the output count
	 * with several.
	 */
	protected int outAvroTabStartIndex = -1;

	/**
	 * Index of the Map tab, or -1 before updateMapText has created it.
	 */
	protected int mapTextTabIndex = -1;

	protected VersionContributionItem versionContributionItem;

	protected OutputRepContributionItem outputRepContributionItem;

	protected DebugViewFlatteningMap<?> debugViewFlatteningMap;

	protected Text mapText;

	protected FlattenerContext flattenerContext = new FlattenerContext();

	protected FlattenedModel flattenedModel;

	protected int getVersion() {
		return versionContributionItem.getVersion();
	}

	public Schema getOutputSchema() {
		return flattenerContext.getOutputSchema();
	}

	public List<Schema> getMultiOutputSchema() {
		return flattenerContext.getMultiOutputSchemas();
	}

	public void setInputStructure(StructNode inputStructure) {
		this.inputStructure = inputStructure;
	}

	/**
	 * True if the context holds a single output schema or at least one multi-output schema.
	 */
	@Override
	public boolean hasOutputSchema() {
		if (flattenerContext.getOutputSchema() != null || flattenerContext.getMultiOutputSchemasSize() > 0) {
			return true;
		}
		return false;
	}

	/** Editor specific methods */
	protected void initPartListener() {
		// Keeps activeEditor pointing at the last activated editor part; activations of views are
		// ignored.
		partListener = new IPartListener() {

			@Override
			public void partOpened(final IWorkbenchPart part) {
			}

			@Override
			public void partDeactivated(final IWorkbenchPart part) {
			}

			@Override
			public void partClosed(final IWorkbenchPart part) {
				if (part instanceof IEditorPart) {
					final IEditorPart closedEditor = (IEditorPart) part;
					if (closedEditor == activeEditor) {
						// Close the link on the active editor
						unlinkEditor(false);
					}
				}
			}

			@Override
			public void partBroughtToTop(final IWorkbenchPart part) {
			}

			@Override
			public void partActivated(final IWorkbenchPart part) {
				if (part instanceof IEditorPart) {
					final IEditorPart activatedEditor = (IEditorPart) part;
					// When another editor takes focus, the old link is dropped first, so the null
					// check below then links the new one.
					if (activeEditor != null && activeEditor != activatedEditor) {
						// Close the link on the active editor since it has changed
						unlinkEditor(false);
					}
					if (activeEditor == null) {
						// Set the link on the newly selected editor
						linkEditor(activatedEditor);
					}
				}
			}
		};

		// Registered on the page; dispose removes it again.
		getSite().getPage().addPartListener(partListener);
	}

	@Override
	public void clearAll() {
		clear();
		refreshToolbars();
	}

	/**
	 * Resets the view's debug state; the new FlattenerContext drops all output schemas, so
	 * hasOutputSchema returns false until a step runs again.
	 */
	protected void clear() {
		inputStructure = null;
		inputSchema = null;
		mainEditor.setModel(null, true);
		versionContributionItem.reset();
		outputLimitContributionItem.reset();
		flattenerContext = new FlattenerContext();
	}

	/**
	 * Tabs are disposed from the end of the folder down to each start index, so indices still to
	 * be visited do not shift as items go. Only indices above zero count as set.
	 */
	protected void clearResultTabFolder() {
		TabFolder resultTabFolder = getResultTabFolder();
		if (mapTextTabIndex > 0) {
			disposeTabItem(resultTabFolder.getItem(mapTextTabIndex));
			mapText = null;
			mapTextTabIndex = -1;
		}
		if (outAvroTabStartIndex > 0) {
			for (int i = resultTabFolder.getItemCount() - 1; i >= outAvroTabStartIndex; i--) {
				disposeTabItem(resultTabFolder.getItem(i));
			}
			outAvroTabStartIndex = -1;
		}
		if (fsmTabStartIndex > 0) {
			for (int i = resultTabFolder.getItemCount() - 1; i >= fsmTabStartIndex; i--) {
				disposeTabItem(resultTabFolder.getItem(i));
			}
			fsmTabStartIndex = -1;
		}
	}

	/**
	 * The font goes only if it was in the fonts set, that is, made by setFont; a font from
	 * elsewhere stays alive.
	 */
	protected void disposeTabItem(TabItem item) {
		Control control = item.getControl();
		if (control != null && !control.isDisposed()) {
			Font font = control.getFont();
			control.dispose();
			if (fonts.remove(font)) {
				font.dispose();
			}
		}
		item.dispose();
	}

	/**
	 * Puts IN-AVRO at index 0 and STATS at index 1, so tabs that steps add later start at index 2.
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

	protected void clearAvro() {
		clearInputAvro();
		clearOutputAvro();
	}

	/**
	 * Also forgets all output text widgets, so the next update adds new tabs rather than reusing
	 * these.
	 */
	protected void clearOutputAvro() {
		for (Text outputAvroSchemaText : outputAvroSchemaTexts) {
			if (!outputAvroSchemaText.isDisposed()) {
				outputAvroSchemaText.setText(EMPTY_STRING);
			}
		}
		outputAvroSchemaTexts.clear();
	}

	protected Text addStatsTabItem(TabFolder tabFolder) {
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText("STATS");
		Text text = new Text(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		setFont(text);
		tabItem.setControl(text);
		return text;
	}

	protected TableViewerColumn createTableViewerColumn(TableViewer tableViewer, String title, int width,
			boolean resizable, int style) {
		TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, style);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setResizable(resizable);
		column.setWidth(width);
		return viewerColumn;
	}

	protected Text addTextTabItem(TabFolder tabFolder, String name) {
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(name);
		Text text = new Text(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		setFont(text);
		tabItem.setControl(text);
		return text;
	}

	/**
	 * multiOutputIndex is 0 for a single output and 1 and up for multiple outputs; it is passed on
	 * to createFSMViewer.
	 */
	protected TableViewer addFSMTabItem(TabFolder tabFolder, String tabTitle, String tableViewerTitle,
			int multiOutputIndex) {

		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);

		tabItem.setText(tabTitle);
		tabItem.setToolTipText(tableViewerTitle);

		TableViewer fsmViewer = createFSMViewer(tabFolder, multiOutputIndex);
		tabItem.setControl(fsmViewer.getTable());

		return fsmViewer;
	}

	/**
	 * One row per flattened field, with four columns: name, type, source path and max-occurs
	 * contexts. Content comes from FlattenedSchemaContentProvider.
	 */
	protected TableViewer createFSMViewer(TabFolder tabFolder, int multiOutputIndex) {
		// create the columns

		TableViewer tableViewer = new TableViewer(tabFolder,
				SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);

		Table table = tableViewer.getTable();
		GridData grid = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(grid);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableViewerColumn viewerColumn = createTableViewerColumn(tableViewer, "Name", 400, true, SWT.LEFT);
		viewerColumn.setLabelProvider(new ColumnNameLabelProvider());

		viewerColumn = createTableViewerColumn(tableViewer, "Type", 80, true, SWT.CENTER);
		viewerColumn.setLabelProvider(new ColumnTypeLabelProvider());

		viewerColumn = createTableViewerColumn(tableViewer, "Source Original Path", 200, true, SWT.CENTER);
		viewerColumn.setLabelProvider(new OriginalPathLabelProvider());

		viewerColumn = createTableViewerColumn(tableViewer, "Max Occurs Contexts", 200, true, SWT.CENTER);
		viewerColumn.setLabelProvider(new MaxOccursContextLabelProvider());

		tableViewer.setContentProvider(new FlattenedSchemaContentProvider());

		return tableViewer;
	}

	/**
	 * Makes a new Font on every call and records it in fonts, so every text tab owns its own font
	 * and can free it alone.
	 */
	protected void setFont(Text text) {
		FontData fontData = new FontData("consolas", 10, SWT.NORMAL);
		Font font = new Font(text.getDisplay(), fontData);
		text.setFont(font);
		fonts.add(font);
	}

	protected void linkEditor(IEditorPart editor) {
		activeEditor = editor;
	}

	protected void unlinkEditor(boolean onDispose) {
		activeEditor = null;
	}

	/**
	 * With fork set to true, the progress service runs the runnable away from the display thread.
	 * Any widget work must therefore be posted back with Display.asyncExec. A failed run is shown
	 * to the user in an error dialog; an interrupted run is only printed.
	 */
	protected void runInUIThread(boolean unknown, final RunnableWithMonitor runnable) {
		// With the second argument true the user can cancel. Checked exceptions from the runnable
		// come back wrapped in InvocationTargetException.
		IWorkbench workbench = PlatformUI.getWorkbench();
		IProgressService service = workbench.getProgressService();
		try {
			service.run(true, true, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					// In unknown mode the task is opened here as indeterminate and always closed
					// in finally. In the other mode the runnable opens and closes its own task on
					// the converted monitor.
					if (unknown) {
						monitor.beginTask(EMPTY_STRING, IProgressMonitor.UNKNOWN);
						try {
							ProgressMonitor pm = UnknownProgressMonitor.convert(monitor);
							runnable.run(pm);
						} finally {
							monitor.done();
						}
					} else {
						ProgressMonitor pm = StandardProgressMonitor.convert(monitor);
						runnable.run(pm);
					}
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			// Shows the wrapped cause if there is one, so the dialog names the real error rather
			// than the wrapper.
			Throwable cause = e.getTargetException() != null ? e.getTargetException() : e;
			MessageDialog.openError(getSite().getShell(), "Error", cause.toString());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a structure only when the active editor is an EditorMainObjectImpl; any other
	 * editor, or none, gives null.
	 */
	protected StructNode getCurrentStructure() {
		if (activeEditor instanceof EditorMainObjectImpl) {
			EditorMainObjectImpl editor = (EditorMainObjectImpl) activeEditor;
			return getStructNode(editor);
		}
		return null;
	}

	/**
	 * A struct main node is returned as is. For a map, the selected node picks the side: the input
	 * struct is checked first, then the output struct, and null if the node is in neither.
	 */
	protected StructNode getStructNode(EditorMainObjectImpl editor) {
		BaseMainNode mainNode = editor.getMainNode();
		if (mainNode instanceof StructNode) {
			return (StructNode) mainNode;
		}
		if (mainNode instanceof MapNode) {
			MapNode mapNode = (MapNode) mainNode;

			BaseNode selectedNode = editor.getSelectedNode();

			StructNode inputStruct = mapNode.getInputStruct();
			if (isNodeOfStruct(selectedNode, inputStruct)) {
				// TODO: Check if this struct is eligible (XML, CSV, JavaModel)?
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
	 * The exporter follows the structure's effective representation runtime and exports the root
	 * element plus documentation.
	 */
	protected ExporterAvro createExporter(StructNode node) {
		ExporterAvro exporter = ExporterAvroFactory.create(node.getEffectiveRepRuntime());
		exporter.setExportRootElement(true);
		exporter.setIncludeDocumentation(true);

		return exporter;
	}

	/**
	 * Builds a fresh CSV runtime on the runtime engine of the shared editor, which is created if
	 * it does not exist yet.
	 */
	protected RepRuntime getCsvRepRuntime() {
		Editor tdmEditor = Editor.getOrCreateEditor();
		return RepRuntimeFactory.createRepRuntime("CSV", tdmEditor.getRuntimeEngine());
	}

	/**
	 * Walks up the path until the model knows a prefix. For example, with "a/b/c" it tries
	 * "a/b/c", then "a/b", then "a"; "a" has no slash, so it returns null if that fails too. For
	 * "/a/b" it tries "/a/b" and "/a", but never the empty string.
	 */
	protected FlattenNode findModelNode(RepeatableElementModel model, String originalPath) {
		String path = originalPath;

		FlattenNode node = model.findNodeWithPath(path);
		while (node == null && path != null && !path.isEmpty()) {
			int index = path.lastIndexOf("/");
			if (index > 0) {
				path = path.substring(0, index);
				node = model.findNodeWithPath(path);
			} else {
				path = null;
			}
		}

		return node;
	}

	/** Stuff related to debugging */
	@Override
	public boolean hasModel() {
		if (mainEditor != null && mainEditor.hasModel()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isMultiOutputContext() {

		if (mainEditor == null) {
			return false;
		}

		// A visitor gathers every node flagged as output; more than one such node means multiple
		// outputs.
		RepeatableElementModel rem = mainEditor.getModel();

		REMNodeCollector collector = new REMNodeCollector(new REMNodeCollector.Collector() {
			@Override
			public boolean collect(REMNode node, REMNode.AvroType avroType) {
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
	 * Provides a lazy starting point for setting the output of nodes relative to their
	 * simple primitive element count.
	 */
	protected void setOutputSettings(RepeatableElementModel rem, int primitiveLimits) {
		// Gathers all candidates first and then makes a single controller call, so every node is
		// switched to output together.
		REMController controller = mainEditor.getController();
		List<REMNode> outputNodes = new ArrayList<REMNode>();
		setOutputSettings(rem.getRoot(), primitiveLimits, outputNodes);
		if (!outputNodes.isEmpty()) {
			controller.setOutput(true, outputNodes.toArray(new REMNode[outputNodes.size()]));
		}
	}

	/**
	 * A repeatable element is picked when it is not yet an output and has at least primitiveLimits
	 * primitive children. For example, with a limit of 3 a node with 5 is picked and one with 2 is
	 * not. Children are always visited, even under a picked node.
	 */
	protected void setOutputSettings(FlattenNode node, int primitiveLimits, List<REMNode> outputNodes) {
		if (node.isRepeatableElement()) {
			if (!node.isOutput() && node.getPrimitiveNumber() >= primitiveLimits) {
				outputNodes.add((REMNode) node);
			}
		}
		for (int i = 0; i < node.getChildrenSize(); i++) {
			FlattenNode child = node.getChild(i);
			setOutputSettings(child, primitiveLimits, outputNodes);
		}
	}

	/**
	 * Test step 1
	 */
	protected void selectPivotSingleOutput() {
		// Not forked with an unknown monitor, so the pivot selector drives its own progress.
		this.runInUIThread(false, new RunnableWithMonitor() {

			@Override
			public void run(final ProgressMonitor monitor) {

				PivotSelector pivotSelector = new PivotSelector();
				RepeatableElementModel mainModel = mainEditor.getModel();
				// Runs off the display thread; the editor is touched only inside the asyncExec
				// below.
				final REMNode mainPivot = pivotSelector.selectPivot(mainModel, monitor);

				/** May be called from another thread */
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
	 * Test step 2
	 */
	protected void buildFlattenedModel() {
		// Nothing happens until a flattening map has been set.
		if (debugViewFlatteningMap == null) {
			return;
		}
		this.runInUIThread(true, new RunnableWithMonitor() {

			@Override
			public void run(final ProgressMonitor monitor) {

				// The map is initialised with the current input, context and toolbar version
				// before building; the result is stored in both the field and the context for
				// later steps.
				debugViewFlatteningMap.initialize(inputStructure, flattenerContext, getVersion());
				flattenedModel = debugViewFlatteningMap.buildFlattenedModel(inputSchema,
						flattenerContext.getModel(), monitor);
				flattenerContext.setFlattenedModel(flattenedModel);

				// The flag is read on the worker thread and the posted runnable gets a fixed
				// value.
				final boolean canceled = monitor.isCanceled();
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!canceled) {
							// The context flag picks the cast: multi-output adds one FSM tab and
							// one OUT-AVRO tab per output, a single output adds one of each.
							if (flattenerContext.isMultiOutputEnabled()) {
								updateFSMViewers((MultiFlattenedSchemaModel) flattenedModel);
								updateOutputAvroSchemaTexts((MultiFlattenedSchemaModel) flattenedModel);
							} else {
								updateFSMViewer((FlattenedSchemaModel) flattenedModel);
								updateOutputAvroSchemaText(flattenerContext.getOutputSchema());
							}
							// Switches to the first FSM tab, which is always at index 2.
							getResultTabFolder().setSelection(fsmTabStartIndex);
							refreshToolbars();
						}
					}
				});
			}
		});
	}

	protected abstract TabFolder getResultTabFolder();

	/**
	 * With one output, FSM is at index 2 and this tab lands at 3.
	 */
	protected void updateOutputAvroSchemaText(Schema schema) {
		Text outputAvroSchemaText = addTextTabItem(getResultTabFolder(), "OUT-AVRO");
		outputAvroSchemaTexts.add(outputAvroSchemaText);
		outputAvroSchemaText.setText(schema.toString(true));
		outAvroTabStartIndex = 3;
	}

	protected void updateOutputAvroSchemaTexts(MultiFlattenedSchemaModel mfsm) {
		Text outputAvroSchemaText;
		for (int i = 0; i < mfsm.getNumberOfOutputs(); i++) {
			outputAvroSchemaText = addTextTabItem(getResultTabFolder(), "OUT-AVRO-" + String.valueOf((i + 1)));
			outputAvroSchemaTexts.add(outputAvroSchemaText);
			outputAvroSchemaText.setText(mfsm.getFlattenedOutput(i).getSchema().toString(true));
		}
		// For N outputs the FSM tabs fill indices 2 to N+1, so the first OUT-AVRO tab is at 2+N.
		// For example, 3 outputs put FSM at 2, 3 and 4 and OUT-AVRO from 5.
		outAvroTabStartIndex = 2 + mfsm.getNumberOfOutputs();
	}

	protected void updateFSMViewer(FlattenedSchemaModel fsm) {
		TableViewer fsmViewer = addFSMTabItem(getResultTabFolder(), "FSM", fsm.getName(), 0);
		fsmViewers.add(fsmViewer);
		fsmViewer.setInput(fsm);
		fsmTabStartIndex = 2;
	}

	/**
	 * Tabs and viewer indices count from 1, while the model's outputs count from 0.
	 */
	protected void updateFSMViewers(MultiFlattenedSchemaModel mfsm) {
		for (int i = 0; i < mfsm.getNumberOfOutputs(); i++) {
			FlattenedSchemaModel fsm = mfsm.getFlattenedOutput(i).getFsm();
			TableViewer fsmViewer = addFSMTabItem(getResultTabFolder(), "FSM-" + String.valueOf(i + 1), fsm.getName(),
					i + 1);
			fsmViewers.add(fsmViewer);
			fsmViewer.setInput(fsm);
		}
		fsmTabStartIndex = 2;
	}

	/**
	 * Only empties the viewers and the list; the tabs stay until clearResultTabFolder.
	 */
	protected void clearFSMs() {
		for (TableViewer fsmViewer : fsmViewers) {
			if (!fsmViewer.getTable().isDisposed()) {
				fsmViewer.setInput(null);
			}
		}
		fsmViewers.clear();
	}

	protected String getFSMName() {
		String inputStructName = inputStructure.getName();
		return "Flattened_" + inputStructName;
	}

	/**
	 * Test step 3
	 */
	@Override
	public void buildStructure() {
		// Needs both an input structure and a flattening map; the flattened model from step 2 is
		// read without a check.
		if (inputStructure == null || debugViewFlatteningMap == null) {
			return;
		}
		// The representation is set only when the toolbar selects MAP; no other branch here
		// changes it.
		if (outputRepContributionItem != null
				&& outputRepContributionItem.getOutputRep() == OutputRepContributionItem.OutputRep.MAP) {
			debugViewFlatteningMap.setOutputRepresentation(SchemaExternalConstants.Representation.MAP);
		}
		this.runInUIThread(true, new RunnableWithMonitor() {

			@Override
			public void run(final ProgressMonitor monitor) {

				StructNode structure = debugViewFlatteningMap.createOutputStructure(flattenedModel, monitor);
				flattenerContext.setOutputStructure(structure);
				// null when the user cancelled
				if (structure != null) {
					structure.uiOpen();
				}

				/** May be called from another thread */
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
	 * Creates the Map tab once and reuses its text afterwards; the subclass reports the index.
	 */
	protected void updateMapText() {
		if (hasBuiltMap()) {
			if (mapTextTabIndex < 0) {
				mapText = addTextTabItem(getResultTabFolder(), "Map");
			}
			mapText.setText(debugViewFlatteningMap.mapAsString());
			mapTextTabIndex = updateMapTextTabIndex();
		}
	}

	protected abstract int updateMapTextTabIndex();

	@Override
	public boolean hasBuiltMap() {
		return debugViewFlatteningMap.hasBuiltMap();
	}

	protected void clearMapText() {
		if (mapText != null) {
			mapText.setText(EMPTY_STRING);
		}
	}

	/**
	 * Based on the viewer list, which updateFSMViewer(s) fill and clearFSMs empties, not on the
	 * flattenedModel field.
	 */
	@Override
	public boolean hasFlattenedModel() {
		if(fsmViewers.size() > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public FlattenedModel getFlattenedModel() {
		return flattenedModel;
	}

	/**
	 * Test step 4
	 */
	@Override
	public void buildMap() {
		// Needs the FSM tabs from step 2; otherwise it returns without doing anything.
		if (!hasFlattenedModel() || debugViewFlatteningMap == null) {
			return;
		}
		this.runInUIThread(true, new RunnableWithMonitor() {

			@Override
			public void run(final ProgressMonitor monitor) {

				debugViewFlatteningMap.buildMap(getVersion(), EditorApi.getEditorApi(), monitor);

				/** May be called from another thread */
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						updateMapText();
						refreshToolbars();
					}
				});
			}
		});
	}

	/**
	 * Builds a fake task tree for checking progress reporting. An unknown test case gives a task
	 * with no work, which finishes at once.
	 */
	protected DebugTask buildDebugTask(int testCase) {
		DebugTask task = new DebugTask("Main Task");
		switch (testCase) {
		case 1:
			// Simple task with known work and no sub tasks
			task.setWork(5);
			break;
		case 2:
			// Task with sub tasks with known work
			task.addSubTask("Sub Task 1 (5)", 5);
			task.addSubTask("Sub Task 2 (10)", 10);
			break;
		case 3:
			// Task with sub tasks with sub-sub tasks with known work
			DebugTask subTask1 = task.addSubTask("Sub Task 1");
			subTask1.addSubTask("Sub Task 1.1 (5)", 5);
			subTask1.addSubTask("Sub Task 1.2 (3)", 3);
			subTask1.addSubTask("Sub Task 1.3 (8)", 8);
			DebugTask subTask2 = task.addSubTask("Sub Task 2");
			subTask2.addSubTask("Sub Task 2.1 (10)", 10);
			subTask2.addSubTask("Sub Task 2.2 (4)", 4);
			subTask2.addSubTask("Sub Task 2.3 (4)", 4);
			break;
		default:
			break;
		}
		return task;
	}

	@Override
	public void testMonitoring() {
		// Case 3 takes 34 ticks of 500 ms, about 17 seconds, and it is run in unknown mode.
		final DebugTask task = buildDebugTask(3);
		task.setUnknown();
		this.runInUIThread(task.isUnknown(), new RunnableWithMonitor() {

			@Override
			public void run(final ProgressMonitor monitor) {

				task.execute(monitor);
			}
		});
	}

	/**
	 * A task with sub tasks reports one unit per sub task and hands each one a child monitor worth
	 * one unit. A leaf sleeps delay ms per unit of work.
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

		/**
		 * The parent's work counts sub tasks; work given to a sub task is set on the child only.
		 */
		public void addSubTask(DebugTask task) {
			subTasks.add(task);
			// Work for the subTask
			this.taskWork++;
		}

		public DebugTask addSubTask(String subTaskName) {
			DebugTask subTask = new DebugTask(subTaskName);
			addSubTask(subTask);
			return subTask;
		}

		/**
		 * The child is added first, adding 1 to this task's work, and then gets its own work
		 * amount.
		 */
		public DebugTask addSubTask(String subTaskName, int work) {
			DebugTask subTask = addSubTask(subTaskName);
			subTask.setWork(work);
			return subTask;
		}

		public void setWork(int work) {
			this.taskWork = work;
		}

		/**
		 * Cancel is checked before starting and before each unit or sub task, and the finally
		 * block closes the monitor even on an early return.
		 */
		public void execute(ProgressMonitor monitor) {
			if (monitor.isCanceled()) {
				return;
			}

			monitor.beginTask(this.name, this.taskWork);
			try {
				if (subTasks.isEmpty()) {
					// Job work
					for (int i = 0; i < this.taskWork; i++) {
						if (!monitor.isCanceled()) {
							Thread.sleep(delay);
							monitor.worked(1);
						} else {
							return;
						}
					}
				} else {
					for (DebugTask subTask : subTasks) {
						if (monitor.isCanceled()) {
							return;
						} else {
							subTask.execute(monitor.newChild(1));
						}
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
	 * Frees every font still tracked, including those whose tabs are still open.
	 */
	protected void disposeFonts() {
		for (Font font : fonts) {
			font.dispose();
		}
		fonts.clear();
	}

	@Override
	public void dispose() {
		inputStructure = null;
		inputSchema = null;
		flattenerContext = null;
		debugViewFlatteningMap = null;// WARNING, null? dispose?
		if (partListener != null) {
			getSite().getPage().removePartListener(partListener);
			partListener = null;
		}
		disposeFonts();
		super.dispose();
	}

	/**
	 * Work that runInUIThread hands to the progress service, receiving the converted monitor.
	 */
	protected interface RunnableWithMonitor {
		public void run(ProgressMonitor monitor);
	}
}
