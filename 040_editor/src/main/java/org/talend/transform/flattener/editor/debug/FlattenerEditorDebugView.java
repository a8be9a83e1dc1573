/*
 * Hosts a multi-output flattener editor in an Eclipse view and drives a debug pipeline over it.
 * initModel exports the current structure to an Avro schema and builds a repeatable element model
 * with a pivot. flatten registers the editor's output models in the shared flattenerContext and
 * builds a flattened model, and buildJobScript turns a built map into a job script shown in its
 * own tab. Long steps run through runInUIThread with a progress monitor, and their results are
 * posted back to the display thread with asyncExec before any widget is touched. refreshToolbars
 * is called after each state change so the toolbar actions stay in step with the view.
 */
package org.talend.transform.flattener.editor.debug;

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
import org.talend.transform.flattener.editor.debug.jobscript.BuildJobScriptAction;
import org.talend.transform.flattener.editor.debug.jobscript.CopyJobScriptAction;
import org.talend.transform.flattener.editor.debug.jobscript.JobScript;
import org.talend.transform.flattener.editor.debug.jobscript.JobScriptBuilder;
import org.talend.transform.flattener.editor.debug.jobscript.JobScriptConfig;
import org.talend.transform.flattener.editor.debug.jobscript.JobScriptConfigAction;
import org.talend.transform.flattener.editor.debug.jobscript.JobScriptConfigDialog;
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

    public static final String ID = "org.talend.transform.flattener.editor.debug2.FlattenerEditorDebugView";

    /**
     * Index of the statistics tab in the result folder; both generated-column computations select
     * it to show their text.
     */
    private static final int STATS_TAB_INDEX = 1;

    private ToolBarManager mainToolbarMgr;

    private ToolBarManager resultToolbarMgr;

    private SashForm sashForm;

    private TabFolder resultTabFolder;

    /**
     * Index of the "Job Script" tab in resultTabFolder, or -1 when no such tab exists;
     * disposeJobScriptTab uses this value to decide whether there is a tab to remove.
     */
    private int jobScriptTabIndex = -1;
    private Text jobScriptText;

    /**
     * Last built job script; null means none is built, which makes hasBuiltJobScript false and
     * copyJobScript a no-op.
     */
    private JobScript jobScript;
    /**
     * Kept for the life of the view, passed to every JobScriptBuilder and updated in place by
     * configureJobScript.
     */
    private JobScriptConfig jsConfig = new JobScriptConfig();

    /**
     * Created in createPartControl and released in dispose, because SWT clipboards hold native
     * resources.
     */
    private Clipboard clipboard;

    /**
     * Mirrors the flag last passed to the multi-output editor by setTooltipDebugEnabled.
     */
    private boolean tooltipDebugEnabled = false;

    private MultiOutputFlattenerEditor multiOutputEditor;

    public FlattenerEditorDebugView() {
    }

    @Override
    public void createPartControl(Composite parent) {

        clipboard = new Clipboard(Display.getCurrent());

        // Must run first: it assigns multiOutputEditor, mainEditor and sashForm, which every later
        // step here uses.
        createMultiOutputEditor(parent);
        Composite customComposite = multiOutputEditor.getCustomComposite();

        customComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        customComposite.setLayout(new GridLayout());

        ToolbarBuilder toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
            @Override
            public void fillToolBar(ToolBarManager toolBarManager) {
                fillMainToolbar(toolBarManager);
            }
        });
        mainToolbarMgr = toolbarBuilder.createToolBarManager(customComposite);

        // ------ Second Part: Result
        Composite rightCompo = new Composite(sashForm, SWT.NONE);
        rightCompo.setLayoutData(new GridData(GridData.FILL_BOTH));
        rightCompo.setLayout(new GridLayout());

        toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
            @Override
            public void fillToolBar(ToolBarManager toolBarManager) {
                fillResultToolbar(toolBarManager);
            }
        });
        resultToolbarMgr = toolbarBuilder.createToolBarManager(rightCompo);

        resultTabFolder = new TabFolder(rightCompo, SWT.NONE);
        resultTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

        initResultTabFolder(resultTabFolder);

        // initialize weights of the right
        sashForm.setWeights(SashFormLayout.RIGHT.getWeights());

        initPartListener();

        // Only MultiOutputModel changes refresh the editor; notifications for any other model type
        // are ignored.
        REMListener remListener = new REMListener() {
            @Override
            public void onModelChanged(FlatteningModel model) {
                if (model instanceof MultiOutputModel) {
                    multiOutputEditor.refresh();
                }
            }
        };
        multiOutputEditor.addREMListener(remListener);
    }

    private void createMultiOutputEditor(Composite parent) {
        multiOutputEditor = new MultiOutputFlattenerEditor();
        multiOutputEditor.createControl(parent);
        multiOutputEditor.setLayout(MultiOutputFlattenerEditor.Layout.FULL);
        multiOutputEditor.setSelectionSynchronized(true);
        multiOutputEditor.setUndoRedoEnabled(true);

        // set inner properties
        mainEditor = multiOutputEditor.getMainREMEditor();
        mainEditor.setDisplayNbrOfPrim(true);
        mainEditor.setDisplayTypes(true);
        mainEditor.setDisplayOutputs(true);

        sashForm = multiOutputEditor.getSashForm();
    }

    @Override
    public void layoutSashForm(SashFormLayout layout) {
        // Each SashFormLayout gives three weights, so the sash form must hold three children when
        // this is called.
        sashForm.setWeights(layout.getWeights());
    }

    private void fillMainToolbar(ToolBarManager toolBarManager) {
        toolBarManager.add(new SyncSelectionAction(multiOutputEditor));
        toolBarManager.add(new TooltipDebugEnableAction(this));

        toolBarManager.add(new SelectOutputSettingsAction(this));

        // Output limit.
        outputLimitContributionItem = new OutputLimitContributionItem();
        toolBarManager.add(outputLimitContributionItem);

        toolBarManager.add(new BuildMultiOutputModelAction(multiOutputEditor.getController()));
    }

    private void fillResultToolbar(ToolBarManager toolBarManager) {
        // Stored in a field so that code outside this method can reach the version item after the
        // toolbar is built.
        versionContributionItem = new VersionContributionItem();
        toolBarManager.add(versionContributionItem);
        toolBarManager.add(new FlattenAction(this));

        toolBarManager.add(new Separator());
        outputRepContributionItem = new OutputRepContributionItem();
        toolBarManager.add(outputRepContributionItem);
        toolBarManager.add(new BuildStructureAction(this));

        toolBarManager.add(new Separator());
        toolBarManager.add(new BuildMapAction(this));

        toolBarManager.add(new Separator());
        toolBarManager.add(new JobScriptConfigAction(this));
        toolBarManager.add(new BuildJobScriptAction(this));
        toolBarManager.add(new CopyJobScriptAction(this));
    }

    public void refreshResultToolbar() {
        UpdatableAction.updateActions(resultToolbarMgr);
    }

    public void refreshMainToolbar() {
        UpdatableAction.updateActions(mainToolbarMgr);
    }

    /**
     * Returns null when the context model has no output models, so callers must handle a missing
     * name.
     */
    public String getSubStructureName(int i) {
        if (flattenerContext.getModel().hasOutputModels()) {
            return flattenerContext.getSubStructureName(i);
        } else {
            return null;
        }
    }

    public String getOutputStructureName() {
        return flattenerContext.getOutputStructureName();
    }

    /**
     * Reads the per-output info that computeGeneratedColumnsMultipleOutputs adds to the context,
     * so it expects that computation to have run for output i.
     */
    public long getSubStructureGeneratedColumNumber(int i) {
        return flattenerContext.getGeneratedColumns().getGeneratedColumnsInfoForOutput(i).getGeneratedColumnNumber();
    }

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
        // Resets editors, results and job script before loading, so a null structure leaves the
        // view empty.
        clear();

        StructNode structure = getCurrentStructure();
        if (structure != null) {

            inputStructure = structure;

            runInUIThread(true, new RunnableWithMonitor() {

                @Override
                public void run(ProgressMonitor monitor) {
                    try {
                        // Three work units: one for the Avro export and one child monitor each for
                        // the model build and the pivot selection.
                        monitor.beginTask("Create Input Avro Schema", 3);

                        ExporterAvro exporter = createExporter(inputStructure);
                        inputSchema = exporter.exportStructure(inputStructure);
                        // set it in the context
                        flattenerContext.setInputSchema(inputSchema);
                        monitor.worked(1);

                        monitor.setTaskName("Build Repeatable Element Model");

                        REMBuilder remBuilder = new REMBuilder(inputSchema);
                        final RepeatableElementModel model = remBuilder.build(monitor.newChild(1));
                        PivotSelector pivotSelector = new PivotSelector();
                        pivotSelector.selectPivot(model, monitor.newChild(1));

                        // Read on the worker thread and captured as a final local so the UI
                        // runnable can see it.
                        final boolean canceled = monitor.isCanceled();

                        // Widgets may only be touched on the display thread, so the model handoff
                        // and text update are posted with asyncExec.
                        Display.getDefault().asyncExec(new Runnable() {

                            @Override
                            public void run() {
                                if (canceled) {
                                    // On cancel, both the editor and the context are reset to no
                                    // model, so no half-built model is left visible.
                                    multiOutputEditor.setMainModel(null);
                                    flattenerContext.setMainModel(null);
                                } else {
                                    flattenerContext.setMainModel(model);
                                    multiOutputEditor.setMainModel(model);
                                    inputAvroSchemaText.setText(inputSchema.toString(true));
                                    REMNode pivot = model.getPivot();
                                    if (pivot != null) {
                                        // Scrolls the main tree to the pivot chosen by
                                        // PivotSelector, if one was found.
                                        mainEditor.reveal(pivot);
                                    }
                                }
                                refreshToolbars();
                                // Whether loading succeeded or was cancelled, the layout returns
                                // to RIGHT.
                                layoutSashForm(SashFormLayout.RIGHT);
                            }
                        });
                    } catch (FlattenerException e) {
                        // A failed build only prints the trace, and no UI update is posted; the
                        // finally block still closes the monitor.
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
        // Drops old flattened models, output Avro, map, job script and extra tabs before
        // rebuilding.
        clearBeforeFlatten();

        RepeatableElementModel model = mainEditor.getModel();
        // put output models in the context
        clearAndRegisterOutputModels(multiOutputEditor.getModel().getOutputModels());

        if (model != null) {
            // No output models means single-output mode: the context flag is off and the CENTER
            // layout is used; otherwise multi-output mode uses LEFT.
            if (multiOutputEditor.getOutputModels().isEmpty()) {
                flattenerContext.setMultiOutputEnabled(false);
                layoutSashForm(SashFormLayout.CENTER);
            } else {
                flattenerContext.setMultiOutputEnabled(true);
                layoutSashForm(SashFormLayout.LEFT);
            }
            flattener = createFlattener();
            buildFlattenedModel();
        }
    }

    /**
     * Re-fills the context from scratch: each output model is registered under its reference
     * output node, so stale entries from an earlier flatten are gone.
     */
    private void clearAndRegisterOutputModels(List<RepeatableElementModel> outputModels) {
        // clear output models in the context
        flattenerContext.getModel().clearOutputModels();

        for (int i = 0; i < outputModels.size(); i++) {
            RepeatableElementModel outputModel = outputModels.get(i);
            REMNode refOutput = outputModel.getReferenceOutput();
            // set the output model in the context
            flattenerContext.getModel().registerOutputModel(refOutput, outputModel);
        }
    }

    @Override
    public void selectPivot() {
        RepeatableElementModel mainModel = mainEditor.getModel();
        if (mainModel != null) {
            // If we are on the single output editor
            if (multiOutputEditor.getOutputModels().isEmpty()) {
                this.selectPivotSingleOutput();
            }
            // If we are on the multiple output editor
            else {
                // With output models present, default pivots are chosen by the editor's controller
                // for every output, not by this view.
                multiOutputEditor.getController().selectDefaultPivots();
            }
        }
    }

    @Override
    protected int updateMapXmlTabIndex() {
        // The single-output case uses the fixed index 4. With outputs, each one adds two schema
        // tabs, so for example 3 outputs give 2 + 2 * 3 = 8.
        if (multiOutputEditor.getOutputNodes().isEmpty()) {
            return 4;
        } else {
            // 2 tabs = outputs schema xml + output schema avro
            // times the number of output models
            return 2 + 2 * multiOutputEditor.getNumberOfOutputs();
        }
    }

    @Override
    protected TabFolder getResultTabFolder() {
        return resultTabFolder;
    }

    @Override
    public void buildJobScript() {
        // A job script needs a built map and a multi-output flattened model; otherwise this
        // returns silently and leaves any earlier script in place.
        if (!hasBuiltMap()) {
            return;
        }

        if (flattenerContext.getFlattenedModel() == null
                || !(flattenerContext.getFlattenedModel() instanceof MultiFlattenedSchemaModel)) {
            return;
        }

        runInUIThread(true, new RunnableWithMonitor() {

            public void run(ProgressMonitor monitor) {
                MultiFlattenedSchemaModel multiFSM = (MultiFlattenedSchemaModel) flattenerContext
                        .getFlattenedModel();
                // The builder is given the map's path and the shared jsConfig, so config changes
                // apply on the next build.
                JobScriptBuilder jobScriptBuilder = new JobScriptBuilder(multiFSM, flatteningMap.getMapPath(), jsConfig);
                jobScript = jobScriptBuilder.build();

                Display.getDefault().asyncExec(new Runnable() {

                    public void run() {
                        // Posted to the display thread; it replaces the tab, selects it and
                        // refreshes the toolbars now that jobScript is set.
                        updateJobScriptText(jobScript);

                        getResultTabFolder().setSelection(jobScriptTabIndex);
                        refreshToolbars();
                    }
                });
            }
        });
    }

    /**
     * Needs mapXmlTabIndex to be set already, since the new tab's index is derived from it.
     */
    protected void updateJobScriptText(JobScript js) {
        // Each call replaces the previous job script tab with a new one.
        disposeJobScriptTab();
        jobScriptText = addTextTabItem(getResultTabFolder(), "Job Script");
        jobScriptText.setText(js.getContent());
        // the "Job Script" tab comes right after the map xml tab
        jobScriptTabIndex = mapXmlTabIndex + 1;
    }

    @Override
    public void configureJobScript() {
        // The dialog edits a config based on jsConfig; the changes are copied back only on OK, so
        // Cancel leaves jsConfig as it was.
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
        if (jobScript != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void copyJobScript() {
        if (jobScript == null) {
            return;
        }

        // The script content is placed on the system clipboard as plain text through TextTransfer.
        String jsContent = jobScript.getContent();
        TextTransfer textTransfer = TextTransfer.getInstance();
        clipboard.setContents(new Object[] {
            jsContent
        }, new Transfer[] {
            textTransfer
        });
    }

    @Override
    public boolean isTooltipDebugEnabled() {
        return tooltipDebugEnabled;
    }

    @Override
    public void setTooltipDebugEnabled(boolean enabled) {
        this.tooltipDebugEnabled = enabled;
        // Forwarded so the editor's tooltips and this view's flag stay in step.
        multiOutputEditor.setTooltipDebugEnabled(enabled);
    }

    @Override
    public void dispose() {
        clipboard.dispose();
        // Drops the script reference before the base class disposes the rest of the view.
        jobScript = null;

        super.dispose();
    }

    @Override
    public void expandAll() {
        multiOutputEditor.expandAll();
    }

    @Override
    public void switchDisplayTypes() {
        // Toggles the type display on the main editor only; output editors are not changed here.
        mainEditor.setDisplayTypes(!mainEditor.isDisplayTypes());
    }

    @Override
    public void computeGeneratedColumns() {
        RepeatableElementModel model = mainEditor.getModel();

        if (model != null) {
            // If we are on the single output editor
            if (multiOutputEditor.getOutputNodes().isEmpty()) {
                computeGeneratedColumnsSingleOutput();
            }
            // If we are on the multiple output editor
            else {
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
                // The total is stored in the context even when the monitor was cancelled; only the
                // UI update is skipped.
                final long columns = pivotSelector.computeTotalNumberOfGeneratedColumns(model, monitor);
                flattenerContext.getGeneratedColumns().setTotalNbrOfGeneratedColumns(columns);
                final boolean canceled = monitor.isCanceled();
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        if (!canceled) {
                            // For example, a total of 42 shows "Total number of generated columns
                            // is 42" and switches to the stats tab.
                            statsText.setText("Total number of generated columns is " + columns);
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
                // Outputs skipped after a cancel keep their default total of 0; the array is final
                // so the UI runnable can read it.
                final long[] totals = new long[multiOutputEditor.getNumberOfOutputs()];
                for (int i = 0; i < multiOutputEditor.getNumberOfOutputs(); i++) {
                    // Cancellation is checked before each output, so a cancel stops the loop at
                    // the next output boundary.
                    canceled = monitor.isCanceled();
                    if (canceled) {
                        break;
                    }
                    RepeatableElementModel outputModel = multiOutputEditor.getModel().getOutputModel(i);
                    String outputNodePathName = outputModel.getOutputNode().getOriginalPath();
                    // The count uses the model mapped from the i-th output node, while the path
                    // and pivot flag come from getOutputModel(i).
                    totals[i] = pivotSelector.computeTotalNumberOfGeneratedColumns(
                            multiOutputEditor.getOutputModels().get(multiOutputEditor.getOutputNode(i)), monitor);
                    // One info entry is added per processed output, keyed by its index i;
                    // getSubStructureGeneratedColumNumber reads it back.
                    flattenerContext.getGeneratedColumns().addGeneratedColumnsInfoForOutput(
                            new GeneratedColumns.OutputGeneratedColumnsInfo(i, outputNodePathName, totals[i], outputModel.hasReferencePivot()));
                }
                canceled = monitor.isCanceled();
                long total = 0;
                // Summed after the loop; for totals {10, 5} this gives 15.
                for (int i = 0; i < totals.length; i++) {
                    total += totals[i];
                }
                final boolean refresh = !canceled;
                final long totalNbrGenCol = total;
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        if (refresh) {

                            StringBuilder buf = new StringBuilder();
                            buf.append("Total numbers of generated columns are " + totalNbrGenCol);
                            buf.append("\n");
                            // Outputs are listed 1-based: totals {10, 5} give "- output 1 = 10"
                            // and "- output 2 = 5" under a total of 15.
                            for (int i = 0; i < totals.length; i++) {
                                buf.append("- output ");
                                buf.append(i + 1);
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

    @Override
    public void selectOutputSettings() {
        RepeatableElementModel model = mainEditor.getModel();
        if (model != null) {
            // Clears the multi-output model and the main model's output settings, then applies
            // fresh settings using the current output limit from the toolbar.
            multiOutputEditor.getController().clearMultiOutuputModel();
            mainEditor.getController().resetOutputSettings();
            setOutputSettings(model, outputLimitContributionItem.getOutputLimit());
            refreshToolbars();
        }
    }

    protected void clearResultTabFolder() {
        // Removes the job script tab and resets its index before the base class clears the folder.
        disposeJobScriptTab();

        super.clearResultTabFolder();
    }

    private void disposeJobScriptTab() {
        // Index -1 marks that no tab exists; after disposal the text widget reference and the
        // index are both reset.
        if (jobScriptTabIndex > 0) {
            disposeTabItem(getResultTabFolder().getItem(jobScriptTabIndex));
            jobScriptText = null;
            jobScriptTabIndex = -1;
        }
    }

    @Override
    public void clearAll() {
        // clear already refreshes the toolbars through clearDebug; this refreshes them once more
        // after the full reset.
        this.clear();
        this.refreshToolbars();
    }

    @Override
    protected void clear() {
        super.clear();
        multiOutputEditor.clear();
        this.clearDebug();

        // Nulling the script makes hasBuiltJobScript false, so toolbar actions that depend on it
        // update on the next refresh.
        jobScript = null;
        outputRepContributionItem.reset();
    }

    protected void clearJobScript() {
        // Only empties the text and keeps the tab; removing the tab is left to
        // clearResultTabFolder.
        if (jobScriptText != null) {
            jobScriptText.setText("");
        }
    }

    /**
     * Unlike clearDebug, this keeps the statistics and calls clearOutputAvro instead of clearAvro.
     */
    private void clearBeforeFlatten() {
        this.clearFSMs();
        this.clearOutputAvro();
        this.clearMapXml();
        this.clearJobScript();
        jobScript = null;
        this.clearResultTabFolder();
        this.refreshToolbars();
    }

    private void clearDebug() {
        this.clearStats();
        this.clearFSMs();
        this.clearAvro();
        this.clearMapXml();
        this.clearJobScript();
        this.clearResultTabFolder();
        this.refreshToolbars();
    }
}
