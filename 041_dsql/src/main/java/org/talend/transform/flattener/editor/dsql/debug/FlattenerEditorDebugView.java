/*
 * Eclipse view that drives an interactive flattening debug session around a multi-output editor.
 * initModel exports the current input structure to an Avro schema, builds a repeatable element
 * model from it, selects a pivot and hands the model to the editor. Toolbar actions then call back
 * into the view to count generated columns, flatten, build the map and build or copy a job script,
 * and the results appear as tabs of resultTabFolder. Long work runs through runInUIThread with a
 * progress monitor, and widget updates are posted back with Display.asyncExec. flattenerContext
 * holds the shared model state, and the clear methods reset it together with the result tabs
 * before each new run.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import com.valtano.gui.eclipse.ToolbarBuilder;
import com.valtano.gui.eclipse.ToolbarContentProvider;
import com.valtano.gui.eclipse.UpdatableAction;
import com.valtano.gui.eclipse.VersionContributionItem;
import com.valtano.transform.exporting.ExporterAvro;
import com.valtano.transform.struct.StructNode;

import java.util.List;

import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.FlattenerException;
import org.talend.transform.flattener.edit.REMListener;
import org.talend.transform.flattener.editor.dsql.debug.jobscript.BuildJobScriptAction;
import org.talend.transform.flattener.editor.dsql.debug.jobscript.CopyJobScriptAction;
import org.talend.transform.flattener.editor.dsql.debug.jobscript.JobScript;
import org.talend.transform.flattener.editor.dsql.debug.jobscript.JobScriptBuilder;
import org.talend.transform.flattener.editor.dsql.debug.jobscript.JobScriptConfig;
import org.talend.transform.flattener.editor.dsql.debug.jobscript.JobScriptConfigAction;
import org.talend.transform.flattener.editor.dsql.debug.jobscript.JobScriptConfigDialog;
import org.talend.transform.flattener.editor.multioutput.MultiOutputFlattenerEditor;
import org.talend.transform.flattener.editor.multioutput.actions.BuildMultiOutputModelAction;
import org.talend.transform.flattener.editor.multioutput.actions.SyncSelectionAction;
import org.talend.transform.flattener.model.FlatteningModel;
import org.talend.transform.flattener.model.REMBuilder;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.model.multi.GeneratedColumns;
import org.talend.transform.flattener.model.multi.MultiOutputModel;
import org.talend.transform.flattener.pivot.PivotSelector;
import org.talend.transform.flattener.schema.multi.MultiFlattenedSchemaModel;

public class FlattenerEditorDebugView extends AbstractREMEditorDebugView implements IREMDebugView {
    public static final String ID = "org.talend.transform.flattener.editor.dsql.debug2.FlattenerEditorDebugView";

    /**
     * Position of the stats tab in resultTabFolder; both column-count paths select it after
     * writing statsText.
     */
    private static final int STATS_TAB_INDEX = 1;
    
    private ToolBarManager mainToolbarMgr;
    private ToolBarManager resultToolbarMgr;
    private SashForm sashForm;
    private TabFolder resultTabFolder;
    
    /**
     * -1 means no Job Script tab exists yet; updateJobScriptText creates the tab and
     * clearResultTabFolder disposes it and sets the index back to -1.
     */
    private int jobScriptTabIndex = -1;
    private Text jobScriptText;
    private JobScript jobScript;
    /**
     * Kept for the life of the view: configureJobScript applies dialog results into this same
     * instance, and buildJobScript hands it to the builder.
     */
    private JobScriptConfig jsConfig = new JobScriptConfig();
    /**
     * Created in createPartControl, used by copyJobScript and disposed in dispose.
     */
    private Clipboard clipboard;
    
    /**
     * Mirrored into the multi-output editor by setTooltipDebugEnabled.
     */
    private boolean tooltipDebugEnabled = false;
    
    private MultiOutputFlattenerEditor multiOutputEditor;

    public FlattenerEditorDebugView() {
    	// Sets the inherited flattening map before any control exists; buildJobScript later reads
    	// its map path.
    	debugViewFlatteningMap = new DebugViewDsqlFlatteningMap();
    }

    @Override
    public void createPartControl(Composite parent) {

        // Display.getCurrent is non-null only on the UI thread, which is where Eclipse calls
        // createPartControl.
        clipboard = new Clipboard(Display.getCurrent());

        // The editor must exist first: its custom composite hosts the main toolbar and its sash
        // form hosts the result panel built below.
        createMultiOutputEditor(parent);
        
        Composite customComposite = multiOutputEditor.getCustomComposite();
        customComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        customComposite.setLayout(new GridLayout());
        
        ToolbarBuilder toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
            public void fillToolBar(ToolBarManager toolbarManager) {
                fillMainToolbar(toolbarManager);
            }
        });
        mainToolbarMgr = toolbarBuilder.createToolBarManager(customComposite);
        
        // The result panel with its own toolbar and tab folder becomes another pane of the
        // editor's sash form.
        Composite rightCompo = new Composite(sashForm, SWT.NONE);
        rightCompo.setLayoutData(new GridData(GridData.FILL_BOTH));
        rightCompo.setLayout(new GridLayout());
        
        toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
            public void fillToolBar(ToolBarManager toolbarManager) {
                fillResultToolbar(toolbarManager);
            }
        });
        resultToolbarMgr = toolbarBuilder.createToolBarManager(rightCompo);
        
        //// Tab Folder
        resultTabFolder = new TabFolder(rightCompo, SWT.NONE);
        resultTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        initResultTabFolder(resultTabFolder);

        // Starts with the right result pane small (weights 3,3,1); SWT requires a weights array as
        // long as the sash's child count, and each SashFormLayout supplies three.
        sashForm.setWeights(SashFormLayout.RIGHT.getWeights());
        
        initPartListener();
        
        // Only multi-output model changes refresh the editor; other FlatteningModel kinds are
        // ignored.
        REMListener remListener = new REMListener() {
            public void onModelChanged(FlatteningModel flatteningModel) {
                if (flatteningModel instanceof MultiOutputModel) {
                    multiOutputEditor.refresh();
                }
            }
        };
        
        multiOutputEditor.addREMListener(remListener);
    }

    /**
     * Creates the editor with full layout, selection sync and undo/redo, configures what the main
     * REM editor displays, and stores the main editor and sash form in fields the rest of the view
     * reads.
     */
    private void createMultiOutputEditor(Composite parent) {
        
        multiOutputEditor = new MultiOutputFlattenerEditor();
        multiOutputEditor.createControl(parent);
        multiOutputEditor.setLayout(MultiOutputFlattenerEditor.Layout.FULL);
        multiOutputEditor.setSelectionSynchronized(true);
        multiOutputEditor.setUndoRedoEnabled(true);
        
        mainEditor = multiOutputEditor.getMainREMEditor();
        mainEditor.setDisplayNbrOfPrim(true);
        mainEditor.setDisplayTypes(true);
        mainEditor.setDisplayOutputs(true);
        
        sashForm = multiOutputEditor.getSashForm();
    }

    @Override
    public void layoutSashForm(SashFormLayout layout) {
    	sashForm.setWeights(layout.getWeights());
    }
    
    private void fillMainToolbar(ToolBarManager toolbarManager) {
    	
        toolbarManager.add(new SyncSelectionAction(multiOutputEditor));
        toolbarManager.add(new TooltipDebugEnableAction(this));
        toolbarManager.add(new SelectOutputSettingsAction(this));
        // Kept in a field so selectOutputSettings can read the chosen output limit.
        outputLimitContributionItem = new OutputLimitContributionItem();
    	toolbarManager.add(outputLimitContributionItem);
    	toolbarManager.add(new BuildMultiOutputModelAction(multiOutputEditor.getController()));
    }
    
    private void fillResultToolbar(ToolBarManager toolbarManager) {
        versionContributionItem = new VersionContributionItem();
        toolbarManager.add(versionContributionItem);
        toolbarManager.add(new FlattenAction(this));
        toolbarManager.add(new Separator());
        
        // Kept in a field so clear can reset it.
        outputRepContributionItem = new OutputRepContributionItem();
        toolbarManager.add(outputRepContributionItem);
        toolbarManager.add(new BuildStructureAction(this));
        toolbarManager.add(new Separator());
        
        toolbarManager.add(new BuildMapAction(this));
        toolbarManager.add(new Separator());
        toolbarManager.add(new JobScriptConfigAction(this));
        toolbarManager.add(new BuildJobScriptAction(this));
        toolbarManager.add(new CopyJobScriptAction(this));
    }

	/**
	 * Asks UpdatableAction to update every action in the result toolbar; call after any state
	 * change that affects which buttons apply.
	 */
	public void refreshResultToolbar() {
        UpdatableAction.updateActions(resultToolbarMgr);
	}

	public void refreshMainToolbar() {
        UpdatableAction.updateActions(mainToolbarMgr);
	}
    
    /**
     * Returns null when the model has no registered output models, so callers must handle
     * single-output mode.
     */
    public String getSubStructureName(int index) {
    	if (flattenerContext.getModel().hasOutputModels()) {
    		return flattenerContext.getSubStructureName(index);
    	}
		return null;
	}
    
	public String getOutputStructureName() {
		return flattenerContext.getOutputStructureName();
	}
	
    /**
     * index matches the output index recorded by computeGeneratedColumnsMultipleOutputs, so the
     * value is available only after that has run.
     */
    public long getSubStructureGeneratedColumNumber(int index) {
    	return flattenerContext.getGeneratedColumns().getGeneratedColumnsInfoForOutput(index).getGeneratedColumnNumber();
    }
    
	/**
	 * Reads the total from the shared GeneratedColumns object; computeGeneratedColumnsSingleOutput
	 * sets it directly.
	 */
	public long getTotalNbrOfColumns() {
    	return flattenerContext.getGeneratedColumns().getTotalNbrOfGeneratedColumns();
	}

    @Override
	public void refreshToolbars() {
        refreshMainToolbar();
        refreshResultToolbar();
	}
    
    @Override
	public void initModel() {

        // Drops models, debug results and toolbar state before a new input is loaded.
        clear();

        StructNode structure = getCurrentStructure();

        // With no current structure nothing is loaded and the view stays cleared.
        if (structure != null) {
            setInputStructure(structure);

            runInUIThread(true, new RunnableWithMonitor() {

                @Override
                public void run(ProgressMonitor monitor) {
                    try {
                    	// Three units of work: schema export, then REM build and pivot selection,
                    	// each of the last two given one child unit.
                    	monitor.beginTask("Create Input Avro Schema", 3);
                        ExporterAvro exporter = createExporter(inputStructure);
                        inputSchema = exporter.exportStructure(inputStructure);
                        flattenerContext.setInputSchema(inputSchema);
                        monitor.worked(1);
                        
                        monitor.setTaskName("Build Repeatable Element Model");
                        REMBuilder remBuilder = new REMBuilder(inputSchema);
                        final RepeatableElementModel model = remBuilder.build(monitor.newChild(1));
                        
                        PivotSelector pivotSelector = new PivotSelector();
                        pivotSelector.selectPivot(model, monitor.newChild(1));
                        
                        // Captured as a final local so the posted runnable sees the state at the
                        // end of the work.
                        final boolean canceled = monitor.isCanceled();
                        
                        // Widget updates are posted to the UI thread; on cancel both the editor
                        // and the context get a null model.
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                if (canceled) {
                                    multiOutputEditor.setMainModel(null);
                                    flattenerContext.setMainModel(null);
                                } else {
                                    // On success the context and editor share the same model, the
                                    // input schema is shown as pretty-printed text, and the pivot
                                    // is revealed if one was chosen.
                                    flattenerContext.setMainModel(model);
                                    multiOutputEditor.setMainModel(model);
                                    
                                    inputAvroSchemaText.setText(inputSchema.toString(true));
                                    
                                    REMNode pivot = model.getPivot();
                                    
                                    if (pivot != null) {
                                        mainEditor.reveal(pivot);
                                    }
                                }
                                
                                // In both cases toolbars are refreshed and the right result pane
                                // is made small again.
                                refreshToolbars();
                                layoutSashForm(SashFormLayout.RIGHT);
                            }
                        });
                    } catch (FlattenerException e) {
                        e.printStackTrace();
                    } finally {
                        monitor.done();
                    }
                }
            });
        }
    }
    
    @Override
    public void flatten() {
        // Removes earlier flattened models, output Avro, map text and job script so no result from
        // a previous flatten survives.
        clearBeforeFlatten();
        RepeatableElementModel model = mainEditor.getModel();
        // Output models are re-registered from the editor on every flatten, even when there is no
        // main model.
        clearAndRegisterOutputModels(multiOutputEditor.getModel().getOutputModels());
        if (model != null) {
            // No output models means single-output mode with the center pane made small; otherwise
            // multi-output mode with the left pane made small.
            if (multiOutputEditor.getOutputModels().isEmpty())  {
            	flattenerContext.setMultiOutputEnabled(false);
                layoutSashForm(SashFormLayout.CENTER);
            } else {
            	flattenerContext.setMultiOutputEnabled(true);
                layoutSashForm(SashFormLayout.LEFT);
            }
        	buildFlattenedModel();
        }
    }

	/**
	 * Clears the context's output models and registers each editor output model, in list order,
	 * under its reference output node.
	 */
	private void clearAndRegisterOutputModels(List<RepeatableElementModel> outputModels) {
    	flattenerContext.getModel().clearOutputModels();
		for (int i = 0; i < outputModels.size(); i++) {
			RepeatableElementModel outputModel = outputModels.get(i);
			REMNode refOutput = outputModel.getReferenceOutput();
			flattenerContext.getModel().registerOutputModel(refOutput, outputModel);
		}
	}

    /**
     * Without a main model nothing happens; single-output uses the inherited selection path,
     * multi-output asks the editor controller for default pivots.
     */
    @Override
    public void selectPivot() {

        RepeatableElementModel mainModel = mainEditor.getModel();

        if (mainModel != null) {
        	
            if (multiOutputEditor.getOutputModels().isEmpty())  {
            	selectPivotSingleOutput();
            } else {
            	multiOutputEditor.getController().selectDefaultPivots();
            }
        }
    }

    /**
     * Example: no output nodes gives 4; three outputs give 2 + 2 * 3 = 8.
     */
    @Override
	protected int updateMapTextTabIndex() {
    	if (multiOutputEditor.getOutputNodes().isEmpty()) {
    		return 4;
    	} else {
    		// two extra tabs per output
    		return 2 + 2 * multiOutputEditor.getNumberOfOutputs();
    	}
	}
    
    @Override
	protected TabFolder getResultTabFolder() {
		return resultTabFolder;
	}

    @Override
    public void buildJobScript() {
        
    	// Requires a built map, since the builder takes its path from debugViewFlatteningMap.
    	if (! hasBuiltMap()) return;
        Object fsm = flattenerContext.getFlattenedModel();
        // Only a MultiFlattenedSchemaModel is handled; any other flattened model leaves the job
        // script unbuilt.
        if (fsm != null && fsm instanceof MultiFlattenedSchemaModel) {
            runInUIThread(true, new RunnableWithMonitor() {
                @Override
                public void run(ProgressMonitor monitor) {
                    MultiFlattenedSchemaModel multiFSM = (MultiFlattenedSchemaModel) (Object) flattenerContext.getFlattenedModel();
                    JobScriptBuilder jobScriptBuilder = new JobScriptBuilder(multiFSM, debugViewFlatteningMap.getMapPath(), jsConfig);
                    // Stored in a field so hasBuiltJobScript and copyJobScript see the result.
                    jobScript = jobScriptBuilder.build();
                    
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                        	// On the UI thread the Job Script tab is created or filled, then
                        	// selected, and buttons that depend on a built script are refreshed.
                        	updateJobScriptText(jobScript);
                            getResultTabFolder().setSelection(jobScriptTabIndex);
                            refreshToolbars();
                        }
                    });
                }
            });
        }
    }
    
	/**
	 * The tab is created only while the index is -1; later builds reuse jobScriptText. The stored
	 * index is mapTextTabIndex + 1, e.g. 5 when mapTextTabIndex is 4.
	 */
	protected void updateJobScriptText(JobScript js) {
		if (jobScriptTabIndex < 0) {
			jobScriptText = addTextTabItem(getResultTabFolder(), "Job Script");
		}
		jobScriptText.setText(js.getContent());
		jobScriptTabIndex = mapTextTabIndex + 1;
	}
	
	@Override
	public void configureJobScript() {
        // Opens an 800x400 dialog on the active shell with the current config; only OK copies the
        // dialog's config back, so cancel leaves jsConfig as it was.
        Rectangle bounds = new Rectangle(0, 0, 800, 400);
        Shell shell = Display.getDefault().getActiveShell();
        JobScriptConfigDialog dialog = new JobScriptConfigDialog(shell, bounds, jsConfig);
        int result = dialog.open();
        if (result == Window.OK) {
        	jsConfig.apply(dialog.getConfig());
        }
	}
	
	@Override
	public boolean hasBuiltJobScript() {
        return (jobScript != null);
	}
	
	@Override
	public void copyJobScript() {
        // Nothing is copied before a script is built; the content goes to the clipboard as plain
        // text.
        if (jobScript == null) return;
        
        String jsContent = jobScript.getContent();
        Transfer textTransfer = TextTransfer.getInstance();
        clipboard.setContents(new Object[] {jsContent}, new Transfer[] { textTransfer });
	}

    @Override
	public boolean isTooltipDebugEnabled() {
    	return tooltipDebugEnabled;
	}
    
	@Override
	public void setTooltipDebugEnabled(boolean enabled) {
		// The flag is stored here and pushed to the editor so both report the same value.
		this.tooltipDebugEnabled = enabled;
		multiOutputEditor.setTooltipDebugEnabled(enabled);
	}
	
	@Override
	public void dispose() {
		// SWT clipboards hold a native resource and must be disposed explicitly; the script is
		// dropped before the base class tears down.
		clipboard.dispose();
		jobScript = null;
		super.dispose();
	}
	
	@Override
	public void expandAll() {
		multiOutputEditor.expandAll();
	}
	
	@Override
	public void switchDisplayTypes() {
	    // Flips the type display of the main editor only.
	    mainEditor.setDisplayTypes(! mainEditor.isDisplayTypes());
    }

    @Override
    public void computeGeneratedColumns() {
        
        // Without a main model nothing runs; otherwise the path depends on whether the editor has
        // output nodes.
        RepeatableElementModel model = mainEditor.getModel();

        if (model != null) {
        	if (multiOutputEditor.getOutputNodes().isEmpty()) {
        		computeGeneratedColumnsSingleOutput();
        	} else {
        		computeGeneratedColumnsMultipleOutputs();
        	}
        }
    }
    
    public void computeGeneratedColumnsSingleOutput() {

        runInUIThread(false, new RunnableWithMonitor() {
            
            @Override
            public void run(ProgressMonitor monitor) {
                RepeatableElementModel model = mainEditor.getModel();
                
                PivotSelector pivotSelector = new PivotSelector();
                
                // The count is written to the shared context even when the work was canceled.
                final long columns = pivotSelector.computeTotalNumberOfGeneratedColumns(model, monitor);
                flattenerContext.getGeneratedColumns().setTotalNbrOfGeneratedColumns(columns);
                
                final boolean canceled = monitor.isCanceled();
                
                Display.getDefault().asyncExec(new Runnable() {
                    
                    @Override
                    public void run() {
                        // The stats text and the selected tab change only if the run was not
                        // canceled.
                        if (! canceled){
                            statsText.setText("Total number of generated columns is " + columns );
                            resultTabFolder.setSelection(STATS_TAB_INDEX);
                        }
                    }
                });
            }
         });  
    }
    
   public void computeGeneratedColumnsMultipleOutputs() {

        runInUIThread(false, new RunnableWithMonitor() {
            
            @Override
            public void run(ProgressMonitor monitor) {
                boolean canceled = false;
                PivotSelector pivotSelector = new PivotSelector();
                long total = 0;
                // One slot per output; the array is also read by the UI runnable to print
                // per-output lines.
                final long[] totals = new long[multiOutputEditor.getNumberOfOutputs()];
                
                for (int i = 0; i < multiOutputEditor.getNumberOfOutputs(); i++) {
                    // Cancellation is checked before each output, so a cancel leaves the remaining
                    // totals at 0.
                    canceled = monitor.isCanceled();
                    if (canceled) break;
                    
                    RepeatableElementModel outputModel = multiOutputEditor.getModel().getOutputModel(i);
                    // Path of the output node, recorded together with its count.
                    String outputNodePathName = outputModel.getOutputNode().getOriginalPath();
                    
                    // The editor's output models are looked up by the node at index i; that model
                    // is the one counted.
                    RepeatableElementModel repeatableElementModel = multiOutputEditor.getOutputModels().get(multiOutputEditor.getOutputNode(i));
                    totals[i] = pivotSelector.computeTotalNumberOfGeneratedColumns(repeatableElementModel, monitor);
                    // Each count is added to the shared GeneratedColumns with its index, path and
                    // whether the output has a reference pivot.
                    flattenerContext.getGeneratedColumns().addGeneratedColumnsInfoForOutput(
                    		new GeneratedColumns.OutputGeneratedColumnsInfo(i, outputNodePathName, totals[i], outputModel.hasReferencePivot()));
                }
                canceled = monitor.isCanceled();
                // Example: totals {10, 25} sum to 35, and the lines read "- output 1 = 10" and "-
                // output 2 = 25", numbered from 1.
                for (int i = 0; i < totals.length; i++) {
                    total += totals[i];
                }
                
                final long totalNbrGenCol = total;
                final boolean refresh = ! canceled;
                
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        if (refresh) {
                            StringBuilder buf = new StringBuilder();
                            buf.append("Total numbers of generated columns are " + totalNbrGenCol);
                            buf.append("\n");
                            for (int i = 0; i < totals.length; i++) {
                                buf.append("- output ");
                                buf.append(i+1);
                                buf.append(" = ");
                                buf.append(totals[i]);
                                buf.append("\n");
                            }
                            
                            statsText.setText(buf.toString());
                            resultTabFolder.setSelection(STATS_TAB_INDEX);
        			    } 
                    }
                    
                });
            }
        });
    }
    
   @Override
   public void setFocus() {
       multiOutputEditor.setFocus();
   }

   /**
    * Clears the multi-output model and resets the main editor's output settings before applying
    * the toolbar's output limit, then refreshes buttons; without a main model nothing changes.
    */
   @Override
	public void selectOutputSettings() {
        RepeatableElementModel model = mainEditor.getModel();
        if (model != null) {
        	multiOutputEditor.getController().clearMultiOutuputModel();
        	mainEditor.getController().resetOutputSettings();
            setOutputSettings(model, outputLimitContributionItem.getOutputLimit());
            refreshToolbars();
        }
	}

	/**
	 * Disposes the Job Script tab and sets its index back to -1 before the base class clears the
	 * rest, so the next build creates a new tab.
	 */
	@Override
	protected void clearResultTabFolder() {
		TabFolder resultTabFolder = getResultTabFolder();
		if (jobScriptTabIndex > 0) {
		    disposeTabItem(resultTabFolder.getItem(jobScriptTabIndex));
		    jobScriptText = null;
		    jobScriptTabIndex = -1;
		}
		super.clearResultTabFolder();
	}

	@Override
	public void clearAll() {
		clear();
		refreshToolbars();
	}
	
	/**
	 * Base reset, then editor reset, debug result reset, job script and output representation
	 * item.
	 */
	@Override
	protected void clear() {
		super.clear();
		multiOutputEditor.clear();
		clearDebug();
		jobScript = null;
		outputRepContributionItem.reset();
	}

	/**
	 * Empties the text but keeps the tab; clearResultTabFolder removes the tab itself.
	 */
	protected void clearJobScript() {
		if (jobScriptText != null) {
			jobScriptText.setText("");
		}
	}
	
	/**
	 * Unlike clearDebug it leaves the stats text alone, so counts computed just before flatten
	 * stay visible, and it calls clearOutputAvro rather than clearAvro.
	 */
	private void clearBeforeFlatten() {
		clearFSMs();
		clearOutputAvro();
		clearMapText();
		clearJobScript();
		jobScript = null;
		clearResultTabFolder();
		refreshToolbars();
	}
	
	/**
	 * Resets every result pane including stats, then refreshes buttons; used by clear.
	 */
	private void clearDebug() {
		clearStats();
		clearFSMs();
		clearAvro();
		clearMapText();
		clearJobScript();
		clearResultTabFolder();
		refreshToolbars();
	}

}
