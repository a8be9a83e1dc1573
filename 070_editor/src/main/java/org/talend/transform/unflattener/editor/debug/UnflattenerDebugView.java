/*
 * Hosts an unflattener editor in a sash and adds a right-hand pane with a toolbar and result tabs:
 * the output Avro schema and, once built, the map XML. A part listener records the last activated
 * editor. initModel reads the structure from that editor, exports its input Avro schema and gives
 * the schema to the editor. buildOutputSchema, buildOutputStructure and buildMap then reuse the
 * context, schemas and unflattenerTools that initModel set up. Each long step runs through
 * runInUIThread in a forked, cancelable progress operation and posts its widget updates back with
 * Display.asyncExec. Fonts created for the text tabs are tracked so they can be disposed.
 */
package org.talend.transform.unflattener.editor.debug;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.TreeActionComposite;
import com.valtano.gui.eclipse.ToolbarBuilder;
import com.valtano.gui.eclipse.ToolbarContentProvider;
import com.valtano.gui.eclipse.UpdatableAction;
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
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import org.apache.avro.Schema;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IProgressService;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.map.api.TransformMap;
import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.editor.UnflattenerContext;
import org.talend.transform.unflattener.editor.UnflattenerEditor;
import org.talend.transform.unflattener.editor.UnflattenerProcess;
import org.talend.transform.unflattener.editor.UnflatteningModelEditor;

public class UnflattenerDebugView extends ViewPart implements IUnflattenerDebugView {

	protected static final String EMPTY_STRING = "";
	private static final String STRUCT_FOLDER_NAME = "Structures";
	/**
	 * Separator of identifying paths, used to split off the folder part and to strip leading
	 * separators.
	 */
	private static final String PATH_SEP = "/";

	/**
	 * Work handed to runInUIThread; it receives the workbench monitor converted to the transform
	 * ProgressMonitor.
	 */
	protected interface RunnableWithMonitor {
		void run(ProgressMonitor m);
	}
	
	public UnflattenerDebugView() {
	}
	
	private  IPartListener partListener;
	
	/**
	 * Set by linkEditor when an editor part is activated and cleared by unlinkEditor;
	 * getCurrentStructure reads the structure from it.
	 */
	private IEditorPart activeEditor;
	
	/**
	 * Taken from the editor rather than created here; the result pane is added to it as one more
	 * child.
	 */
	private SashForm sashForm;
	
	/**
	 * Set inside initModel's background task; clear and dispose reset it to null.
	 */
	private Schema inputSchema;
	/**
	 * Set by buildOutputSchema and reset to null when that fails; hasOutputSchema reports it, and
	 * buildOutputStructure consumes it.
	 */
	private Schema outputSchema;

	private UnflattenerEditor editor;

	private ToolBarManager resultToolbarMgr;
	private TabFolder resultTabFolder;
	private Text outputAvroSchemaText;
	
	private Text mapXmlText;
	// -1 while no map XML tab is shown
	private int mapXmlTabIndex = -1;
	
	private Set<Font> fonts = new HashSet<Font>();

	/**
	 * Created by initUnflattenerTools once an input structure is known; clear sets it back to
	 * null.
	 */
	private UnflattenerProcess unflattenerTools;
	
	private VersionContributionItem versionContributionItem;

	/**
	 * Shared unflattener state; clear replaces it with a fresh instance, and dispose sets it to
	 * null.
	 */
	private UnflattenerContext context;

	@Override
	public UnflattenerEditor getEditor() {
		return editor;
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void createPartControl(Composite parent) {
		// Editor on the left
		createUnflattenerEditor(parent);
		// The right pane is parented to the editor's sash, so it follows the panes the editor
		// already created there.
		Composite rightCompo = new Composite(sashForm, SWT.NONE);
		rightCompo.setLayoutData(new GridData(GridData.FILL_BOTH));
		rightCompo.setLayout(new GridLayout());

		ToolbarBuilder toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
			public void fillToolBar(ToolBarManager toolbarManager) {
				fillResultToolbar(toolbarManager);
			}
		});
		resultToolbarMgr = toolbarBuilder.createToolBarManager(rightCompo);

		resultTabFolder = new TabFolder(rightCompo, SWT.NONE);
		resultTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		initResultTabFolder(resultTabFolder);
		// SWT requires one weight per sash child, so the editor's sash must hold exactly two panes
		// before the right pane is added.
		sashForm.setWeights(new int[] { 1, 1, 1 });
		

		
		initPartListener();
	}

	private void createUnflattenerEditor(Composite parent) {
		editor = new UnflattenerEditor();
		editor.createControl(parent);
		// Limits the output tree to the node and current path columns.
		editor.getOutputEditor().setColumns(UnflatteningModelEditor.Column.NODES, UnflatteningModelEditor.Column.CURRENT_PATH);
		sashForm = editor.getSashForm();
	}

	protected void initResultTabFolder(TabFolder tabFolder) {
		
		// Created first, so OUT-AVRO is tab 0; the map XML tab is added after it.
		outputAvroSchemaText = addTextTabItem(tabFolder, "OUT-AVRO");
	}
	
	protected void clearOutputAvroSchema() {
		outputAvroSchemaText.setText(EMPTY_STRING);
	}
	
	protected Text addTextTabItem(TabFolder tabFolder, String title) {
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(title);
		Text text = new Text(tabFolder, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		setFont(text);
		tabItem.setControl(text);
		return text;
	}
	
	protected void setFont(Text text) {
		// Each Text gets its own Font. It is recorded in fonts because SWT fonts hold OS resources
		// that are freed by disposeFonts, or by disposeTabItem when its tab is disposed.
		FontData fontData = new FontData("consolas", 10, SWT.NORMAL);  
		Font font = new Font(text.getDisplay(), fontData);
		text.setFont(font);
		fonts.add(font);
	}
	
	private void fillResultToolbar(ToolBarManager toolbarManager) {
		// getVersion and clear both depend on this item, so they can only be used after the
		// toolbar has been filled.
		versionContributionItem = new VersionContributionItem();
		toolbarManager.add(versionContributionItem);
		toolbarManager.add(new BuildOutputSchemaAction(this));
		toolbarManager.add(new BuildOutputStructureAction(this));
		toolbarManager.add(new BuildOutputMapAction(this));
	}
	
	/**
	 * Appended to generated names, e.g. input structure "orders" at version 2 gives
	 * "orders_output_2" and "orders_map_2".
	 */
	protected int getVersion() {
		return versionContributionItem.getVersion();
	}

	protected void clearMapXml() {
		// A positive index means the map tab exists, because tab 0 is always OUT-AVRO; -1 means
		// there is nothing to remove.
		if (mapXmlTabIndex > 0) {
			disposeTabItem(resultTabFolder.getItem(mapXmlTabIndex));
			mapXmlText = null;
			mapXmlTabIndex = -1;
		}
	}

	/**
	 * Frees the font of the tab's control only if setFont created that font, so fonts not tracked
	 * in the set are left alone.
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
		// The tab item is disposed even when its control was already disposed.
		item.dispose();
	}
	
	@Override
	public void clear() {
		context = new UnflattenerContext();
		inputSchema = null;
		outputSchema = null;
		unflattenerTools = null;
		clearDebug();
		editor.clear();

		// Restarts version numbering, which changes the output and map names built later.
		versionContributionItem.reset();
	}

	@Override
	public void clearAll() {
		clear();
		refreshToolbars();
	}
	
	public void clearDebug() {
		clearOutputAvroSchema();
		clearMapXml();
	}

	/**
	 * Requires context to hold an input structure. For example, "/Proj/Structures/a/s" is cut at
	 * its last separator, which gives the folder "/Proj/Structures/a". The path needs at least one
	 * separator, because a negative index cannot be passed to substring.
	 */
	protected void initUnflattenerTools() {
		Editor tdmEditor = Editor.getOrCreateEditor();
		EditorApi editorApi = tdmEditor.getEditorApi();
		String selectedStructPath = context.getInputStructure().getFullIdentifyingPath();
		int index = selectedStructPath.lastIndexOf(PATH_SEP);		
		
		String folderPath = selectedStructPath.substring(0, index);
		
		RuntimeEngineInternal runtime = tdmEditor.getRuntimeEngine();
		unflattenerTools = new UnflattenerProcess(
				context,
				runtime,
				editorApi.getCurrentProject(),
				new TreeActionComposite(EMPTY_STRING, runtime.getEditor()));
		unflattenerTools.setOutputFolderPath(getOutputFolderPath(folderPath, editorApi.getCurrentProject().getName()));
		
		// Output structures are created with the JSON representation.
		unflattenerTools.setOutputRepresentation(SchemaExternalConstants.Representation.JSON);
	}

	/**
	 * Computes the output folder path from the input folder by removing the leading
	 * project name and the "Structures" folder.
	 *
	 * @param folder
	 * @param projectName
	 * @return the computed output folder path
	 */
	private String getOutputFolderPath(String folder, String projectName) {
		String folderPath  = folder;
		// Worked example with project "Proj": "/Proj/Structures/a" becomes "Proj/Structures/a",
		// then "/Structures/a", then "Structures/a", and finally "/a". The leading separator left
		// after "Structures" is kept.
		folderPath = removeSepIfNeeded(folderPath);
		if (folderPath.startsWith(projectName)) {
			folderPath = folderPath.substring(projectName.length());
		}
		folderPath  = removeSepIfNeeded(folderPath);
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

	@Override
	public void initModel() {
		clear();
		context.setUnflattener(editor.getUnflattener());
		StructNode structure = getCurrentStructure();
		if (structure != null) {
			context.setInputStructure(structure);
			initUnflattenerTools();
			// The input schema is exported on the forked thread; only the hand-off to the editor
			// touches widgets.
			runInUIThread(true, new RunnableWithMonitor(){
				@Override
				public void run(ProgressMonitor monitor) {
					try {
						monitor.beginTask("Create Input Avro Schema", 3);
						ExporterAvro exporter = createExporter(context.getInputStructure());
						inputSchema = exporter.exportStructure(context.getInputStructure());
						monitor.worked(1);
						monitor.setTaskName("Build Unflattening Model");
						// Cancellation is read once, after the export, and captured in a final
						// local so the UI runnable can use it after this task returns.
						final boolean canceled = monitor.isCanceled();
						// Widgets may only be touched on the display thread, so the editor and
						// toolbar updates are posted there.
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								if (canceled) {
									editor.clear();
								} else {
									editor.setInputSchema(inputSchema);								
								}
								refreshToolbars();
								editor.expandAll();
								refresh();
							}
							
						});
					} catch (UnflattenerException e) {
						e.printStackTrace();
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								MessageDialog.openError(getSite().getShell(), "Create Input Avro Schema", e.getMessage());
								refreshToolbars();
								refresh();
							}
						});
					} finally {
						monitor.done();
					}
				}
			});
		}
	}

	protected String getOutputStructureName() {
		// Builds the name from the input structure name, "_output_" and the current version.
		return context.getInputStructure().getName()	+ "_output_" + getVersion();
	}

	@Override
	public void buildOutputSchema() {
		runInUIThread(true, new RunnableWithMonitor(){
			@Override
			public void run(ProgressMonitor monitor) {
				try {
					monitor.beginTask("Build output schema", 1);
					// Stores the store path derived from the output structure name as a custom
					// property of the unflattener, then reads the output schema from the context.
					context.getUnflattener().updateCustomProp("talend.store.path", unflattenerTools.getStorePath(getOutputStructureName()));
					outputSchema = context.getOutputSchema();
					final boolean canceled = monitor.isCanceled();
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							if (!canceled) {
								// The schema is pretty-printed into the OUT-AVRO tab only if the
								// task was not canceled.
								outputAvroSchemaText.setText(outputSchema.toString(true));
							}
							refresh();
						}
					});
				
				} catch (UnflattenerException e) {
					e.printStackTrace();
					// Reset so that hasOutputSchema reports false after a failed build.
					outputSchema = null;
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							clearOutputAvroSchema();
							MessageDialog.openError(getSite().getShell(), "Build output schema", e.getMessage());
							refresh();
						}
					});
				} finally {
					monitor.done();
				}
			}
		});
	}
	
	@Override
	public boolean hasOutputSchema() {
		if (this.outputSchema != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public void buildOutputStructure() {
		runInUIThread(true, new RunnableWithMonitor(){
			@Override
			public void run(ProgressMonitor monitor) {
				StructNode structure = unflattenerTools.createOutputStructure(outputSchema, getOutputStructureName(), monitor);
				structure.uiOpen();
				Display.getDefault().asyncExec(new Runnable(){
					@Override
					public void run() {
						refreshToolbars();
					}
					
				});
			}
		});
	}

	@Override
	public void buildMap() {
		runInUIThread(true, new RunnableWithMonitor(){
			@Override
			public void run(ProgressMonitor monitor) {
				try {
					monitor.beginTask("Build unflattening map", 1);
					TransformMap unflatteningMap = unflattenerTools.populateUnflatteningMap(context.getInputStructure().getName() + "_map_" + getVersion(), EMPTY_STRING, context.getInputStructure(), 
							getOutputStructureName(), editor.getOutputEditor().getModel(), monitor);
					final boolean canceled = monitor.isCanceled();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (!canceled) {
								updateMapXmlText(unflatteningMap);
							}
							refresh();
						}
					});
				} catch (UnflattenerException e) {
					e.printStackTrace();
					
				} finally {
					monitor.done();
				}
			}
		});
	}

	protected void updateMapXmlText(TransformMap unflatteningMap) {
		// Reuses the existing map tab when there is one; otherwise it adds the tab, which setFont
		// tracks.
		if (mapXmlTabIndex > 0) {
			mapXmlText.setText(EMPTY_STRING);
		} else {
			mapXmlText = addTextTabItem(getResultTabFolder(), "Map XML");
		}
		mapXmlText.setText(unflatteningMap.toXmlAsString());
		// The recorded index comes from updateMapTabIndex, so a subclass that adds tabs must
		// override it to match.
		mapXmlTabIndex = updateMapTabIndex();
		getResultTabFolder().setSelection(mapXmlTabIndex);
	}

	protected int updateMapTabIndex() {
		// The map tab follows the single OUT-AVRO tab.
		return 1;
	}

	protected TabFolder getResultTabFolder() {
		return resultTabFolder;
	}

	@Override
	public void refresh() {
		// Refreshes the editor content as well as the result actions; refreshToolbars refreshes
		// the output editor's toolbar instead.
		editor.refresh();
		refreshResultToolbar();
	}
	
	/**
	 * Updates the state of the output editor toolbar and of the result toolbar.
	 */
	public void refreshToolbars() {
		editor.getOutputEditor().updateToolbar();
		refreshResultToolbar();
	}
	
	public void refreshResultToolbar() {
		// Recomputes the enabled state of the result toolbar actions, such as the build actions.
		UpdatableAction.updateActions(resultToolbarMgr);
	}

	/**
	 * Returns null unless the linked editor is an EditorMainObjectImpl.
	 */
	protected StructNode getCurrentStructure() {
		StructNode structNode = null;

		if (activeEditor instanceof EditorMainObjectImpl) {
			EditorMainObjectImpl editor = (EditorMainObjectImpl) activeEditor;
			structNode = getStructNode(editor);
		}

		return structNode;
	}

	protected StructNode getStructNode(EditorMainObjectImpl editor) {
		StructNode structNode = null;
		BaseMainNode mainNode = editor.getMainNode();
		if (mainNode instanceof StructNode) {
			structNode = (StructNode) mainNode;
		} else if (mainNode instanceof MapNode) {
			MapNode mapNode = (MapNode) mainNode;
			BaseNode selectedNode = editor.getSelectedNode();
			StructNode inputStruct = mapNode.getInputStruct();
			if (isNodeOfStruct(selectedNode, inputStruct)) {
				structNode = inputStruct;
			} else {
				StructNode outputStruct = mapNode.getOutputStruct();
				if (isNodeOfStruct(selectedNode, outputStruct)) {
					structNode = outputStruct;
				}
			}
		}
		return structNode;
	}

	protected boolean isNodeOfStruct(BaseNode node, StructNode structNode) {
		// Membership is decided by ancestry from the structure's root element.
		ElemNode rootElem = structNode.getRootElem();
		return rootElem.isAncestorOf(node);
	}

	protected ExporterAvro createExporter(StructNode node) {
		// The exporter matches the structure's effective runtime representation, and its output
		// includes the root element and documentation.
		ExporterAvro exporter = ExporterAvroFactory.create(node.getEffectiveRepRuntime());
		exporter.setExportRootElement(true);
		exporter.setIncludeDocumentation(true);
		return exporter;
	}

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
					// A different editor is unlinked and then the new one is linked, so
					// activeEditor follows the last activated editor; re-activating the same
					// editor changes nothing.
					if (activeEditor != null && activeEditor != activatedEditor) {
						unlinkEditor(false);
					}
					if (activeEditor == null) {
						linkEditor(activatedEditor);
					}
				}
			}
		};
		// Registered on the page so that editor activation and closing are seen; dispose removes
		// it.
		getSite().getPage().addPartListener(partListener);
	}

	/**
	 * fork is true, so the runnable runs off the display thread while the service shows cancelable
	 * progress. Exceptions the runnable throws arrive wrapped in InvocationTargetException and are
	 * only printed.
	 */
	protected void runInUIThread(final boolean unknown, final RunnableWithMonitor runnable) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IProgressService service = workbench.getProgressService();
		try {
			service.run(true, true, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					// When unknown is set, the bar is indeterminate and the task's progress is
					// routed through the unknown-progress converter.
					if (unknown) {
						// IProgressMonitor.UNKNOWN gives an indeterminate progress bar.
						// The begin and done here wrap the task's own begin and done.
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
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	protected void linkEditor(IEditorPart editor) {
		this.activeEditor = editor;
	}

	/**
	 * The flag is ignored; both callers pass false.
	 */
	protected void unlinkEditor(@SuppressWarnings("unused") boolean onDispose) {
		this.activeEditor = null;
	}

	@Override
	public void setFocus() {
		editor.setFocus();
	}
	
	protected void disposeFonts() {
		for (Font font : fonts) {
			font.dispose();
		}
		fonts.clear();
	}

	@Override
	public void dispose() {
		context = null;
		inputSchema = null;
		outputSchema = null;
		unflattenerTools = null;
		if (partListener != null) {
			getSite().getPage().removePartListener(partListener);
			partListener = null;
		}
		disposeFonts();
		editor.dispose();
		super.dispose();
	}
	
	@Override
	public void expandAll() {
		editor.expandAll();
	}
	
	@Override
	public void collapseAll() {
		editor.collapseAll();
	}

}
