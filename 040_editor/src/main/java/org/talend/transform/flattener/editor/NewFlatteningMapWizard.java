/*
 * Runs a multi-page wizard that takes the user from choosing an input structure and naming an
 * output structure, through editing a repeatable element model and optionally splitting it into
 * several outputs, to a generated-column count, and then builds and saves a flattening map. One
 * FlattenerContext, created in the constructor, is handed to every flattening page and holds all
 * shared state: the chosen structure, schema, models, errors and column counts. handlePageChanging
 * starts the long-running steps (buildREM, buildMultiOutputModels, computeTotalNbrOfColumns), each
 * in a forked, cancelable runnable that reports back through a one-element boolean array.
 * performFinish gets a Flattener from the subclass and drives it through model building, output
 * structure creation, any extra processes and map saving.
 */
package org.talend.transform.flattener.editor;

import com.valtano.base.TreeActionComposite;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.NewTransformMapWizard;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.monitor.StandardProgressMonitor;
import com.valtano.transform.runtime.monitor.UnknownProgressMonitor;
import com.valtano.transform.struct.StructNode;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.FlattenerException;
import org.talend.transform.flattener.editor.rem.REMEditorPage;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.REMBuilder;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.model.multi.GeneratedColumns;
import org.talend.transform.flattener.model.multi.MultiREMBuilder;
import org.talend.transform.flattener.pivot.PivotSelector;
import org.talend.transform.flattener.schema.FlattenedModel;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * Wizard dialog for creating a flattening map
 *
 */
public abstract class NewFlatteningMapWizard<T> extends NewTransformMapWizard {
    private static final Logger _log = LoggerFactory.getLogger(NewFlatteningMapWizard.class);
    /**
     * Appended after an underscore to propose the output structure name, so an input structure
     * named Orders yields Orders_flat.
     */
    private static final String FLAT_SUFFIX = "flat"; //$NON-NLS-1$

    private REMEditorPage       _remEditorPage;
    private MultiOutputsEditorPage _multiOutputsEditorPage;
    private GeneratedColumnsPage _generatedColumnsPage;
    /**
     * Shared by the REM build, default pivot selection for each output and the single-output
     * column count; the multi-output count uses its own fresh instance instead.
     */
    private PivotSelector       _pivotSelector = new PivotSelector();
    /**
     * Created in the constructor before addPages runs, so every page built there receives this
     * same instance and sees the others' changes.
     */
    private FlattenerContext    _flattenerContext;
    /**
     * Filled once by init; performFinish runs the processes in this list's order.
     */
    private List<ExtraFlattenerProcess> _extraFlattenerProcesses = new ArrayList<>();

    /**
     * The context has to exist before init and before the framework calls addPages, because the
     * pages are constructed around it.
     */
    public NewFlatteningMapWizard(Editor editor) {
        super(editor);
        _flattenerContext = new FlattenerContext();
        init();
    }

    public REMEditorPage getREMEditorPage() {
        return _remEditorPage;
    }

    public MultiOutputsEditorPage getMultiOutputsEditorPage() {
        return _multiOutputsEditorPage;
    }

    public GeneratedColumnsPage getGeneratedColumnsPage() {
        return _generatedColumnsPage;
    }

    public FlattenerContext getFlattenerContext() {
        return _flattenerContext;
    }

    public abstract String getId();

    private void init() {
        // Processes are copied only when the manager reports that it has some; otherwise the list
        // stays empty.
        ExtraFlattenerProcessExtensionManager mgr = ExtraFlattenerProcessExtensionManager.getInstance();
        if (mgr.hasExtraFlattenerProcesses()) {
            _extraFlattenerProcesses.addAll(mgr.getExtraFlattenerProcesses());
        }
    }

    @Override
    public void addPages() {
        super.addPages();

        // If the superclass has already created a structure selection page, none of the pages
        // below are added, and the REM, multi-output and generated-column page fields stay null.
        if (getSelectStructPage() != null)
            return;

        String title = Messages.getMessage("NewFlatteningMapWizard_SelectInputStructureTitle"); //$NON-NLS-1$
        String description = Messages.getMessage("NewFlatteningMapWizard_SelectInputStructureDescription"); //$NON-NLS-1$
        addInputStructPage(title, description);

        title = Messages.getMessage("NewFlatteningMapWizard_SelectOutputStructureTitle"); //$NON-NLS-1$
        description = Messages.getMessage("NewFlatteningMapWizard_SelectOutputStructureDescription"); //$NON-NLS-1$
        addOutputStructPage(title, description);

        // Page order matters: getNextPage and handlePageChanging route between these three pages
        // by identity.
        _remEditorPage = new REMEditorPage(_flattenerContext);
        addPage(_remEditorPage);

        _multiOutputsEditorPage = new MultiOutputsEditorPage(_flattenerContext);
        addPage(_multiOutputsEditorPage);

        _generatedColumnsPage = new GeneratedColumnsPage(_flattenerContext);
        addPage(_generatedColumnsPage);
    }

    /**
     * One unit goes to buildFlattenedModel and one to each runnable extra process, plus four more;
     * with two runnable processes the task has 6 units.
     */
    private int getTotalWork() {
        return getNbrOfRunnableExtraFlattenerProcesses() + 4;
    }

    /**
     * Returns at the first process whose needRun is true; with an empty list the answer is false,
     * and performFinish then picks CSV output.
     */
    private boolean needRunExtraFlattenerProcesses() {
        for (ExtraFlattenerProcess p : _extraFlattenerProcesses) {
            if (p.needRun(_flattenerContext))
                return true;
        }
        return false;
    }

    private int getNbrOfRunnableExtraFlattenerProcesses() {
        int total = 0;
        for (ExtraFlattenerProcess p : _extraFlattenerProcesses) {
            if (p.needRun(_flattenerContext))
                total++;
        }

        return total;
    }

    /**
     * Runs every process in the list, each with one child unit of work, and checks for
     * cancellation before each one, so a cancel stops the remaining processes without running
     * them.
     */
    private void runExtraFlattenerProcesses(final ProgressMonitor progressMonitor) {
        try {
            for (ExtraFlattenerProcess p : _extraFlattenerProcesses) {
                if (progressMonitor.isCanceled())
                    break;

                p.run(_flattenerContext, progressMonitor.newChild(1));
            }
        } catch (ExtraFlattenerProcessException ex) {
            // The process failure is logged and rethrown wrapped as an unchecked
            // FlatteningMapException, which performFinish's catch of Exception turns into a false
            // result.
            _log.error(ex.getMessage(), ex);
            throw new FlatteningMapException(ex);
        }
    }

    @Override
    public boolean canFinish() {
        IWizardPage currentPage = getContainer().getCurrentPage();

        // Finishing is allowed only from the generated columns page, because the column counts
        // that the finish relies on are computed on the way into it.
        if (currentPage != _generatedColumnsPage) {
            return false;
        }

        // Every page must also report itself complete, including the structure pages added by the
        // superclass.
        for (int i = 0; i < pages.size(); i++) {
            if (!pages.get(i).isPageComplete())
                return false;
        }
        return true;
    }

    /*
     * Handle the transitions between pages.
     */
    @Override
    public void handlePageChanging(final PageChangingEvent event) {
        Object currentPage = event.getCurrentPage();
        Object targetPage = event.getTargetPage();

        // Assume it's going to work
        boolean doIt = true;

        // Leaving input selection for the output page records the chosen structure and proposes a
        // default output name from it.
        if (currentPage == getSelectStructPage() && targetPage == getOutputStructPage()) {
            StructNode selectedStructure = (StructNode) getSelectStructPage().getSelectedNode();
            _flattenerContext.setSelectedStructure(selectedStructure);

            // Set the default name of the output structure as the input structure name_flat
            String inputStructName = selectedStructure.getName();
            getOutputStructPage().setNodeName(inputStructName + "_" + FLAT_SUFFIX); // $NON-NLS-1$
        }

        // The REM is rebuilt only when the selected structure has changed, so going back and
        // forward with the same structure keeps the existing model; the earlier error and column
        // count are cleared first.
        if (currentPage == getOutputStructPage() && targetPage == _remEditorPage && _flattenerContext.structureHasChanged()) {
            _flattenerContext.clearError();
            _flattenerContext.clearColumnCount();

            doIt = buildREM(_flattenerContext.getSelectedStructure());
            // buildREM returns false on cancellation or failure. An empty structure or a
            // FlattenerException still lets the page change, with the error message kept in the
            // context.
            if (!doIt || _flattenerContext.hasError()) {
                _flattenerContext.setInputStructure(null);
            } else {
                _flattenerContext.setInputStructure(_flattenerContext.getSelectedStructure());
            }
        }

        // Output models are built only when a model exists, meaning the REM build succeeded.
        if (currentPage == _remEditorPage && targetPage == _multiOutputsEditorPage && 
            _flattenerContext.getModel() != null) {
            doIt = buildMultiOutputModels();
        }
        
        //Computing total number of columns only when REM editor page is completed and user goes to generate columns page.
        //If multi outputs is enabled, after completing Multi REM editor section.
        if ( (currentPage == _remEditorPage && targetPage == _generatedColumnsPage) ||
             (currentPage == _multiOutputsEditorPage && targetPage == _generatedColumnsPage &&
              _flattenerContext.getModel() != null)) {
            // Counts are cleared before recomputing so results from an earlier visit do not mix
            // with the new ones.
            _flattenerContext.clearColumnCount();
            doIt = computeTotalNbrOfColumns();
        }

        // A false value keeps the wizard on the current page, as happens when the user cancels a
        // build.
        event.doit = doIt;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        // With multi-output disabled, the multi-outputs page is skipped and the REM page leads
        // straight to generated columns.
        if (! _flattenerContext.isMultiOutputEnabled() && page == _remEditorPage) {
            return _generatedColumnsPage;
        }
        
        if (_flattenerContext.isMultiOutputEnabled() && page == _remEditorPage) {
            return _multiOutputsEditorPage;
        }
        
        return super.getNextPage(page);
    }

    /*
     * Build the Repeatable Element Model that represents the input structure.
     */
    public boolean buildREM(final StructNode inputStruct) {
        // A one-element array lets the forked runnable report back. It turns false when the
        // user cancels or the build fails.
        final boolean[] result = { true };
        try {
            // Forking runs the work off the UI thread while the container blocks and shows a
            // cancelable progress bar until it ends.
            getContainer().run(true /* fork */, true /* cancelable */, new IRunnableWithProgress() {
                @Override
                public void run(final IProgressMonitor mainMonitor) throws InvocationTargetException, InterruptedException {
                    try {
                        mainMonitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
                        ProgressMonitor progressMonitor = UnknownProgressMonitor.convert(mainMonitor);

                        // An empty structure records an error but leaves result true, so the page
                        // still changes and handlePageChanging then clears the input structure
                        // because of the error.
                        if (inputStruct.getRootElem() == null) {
                            _flattenerContext.setInputSchema(null);
                            _flattenerContext.setMainModel(null);
                            _flattenerContext.setErrorMessage(Messages.getMessage("NewFlatteningMapWizard_EmptyInputStructure")); //$NON-NLS-1$
                            return;
                        }

                        Schema inputSchema = getSchema(inputStruct);

                        // Cancellation is checked once the schema is obtained, before any state is
                        // written to the context.
                        if (progressMonitor.isCanceled()) {
                            result[0] = false;
                            return;
                        }

                        _flattenerContext.setInputSchema(inputSchema);

                        try {
                            REMBuilder builder = new REMBuilder(inputSchema);
                            RepeatableElementModel model = builder.build(progressMonitor);
                            if (!progressMonitor.isCanceled()) {
                                _flattenerContext.setMainModel(model);
                                REMNode root = model.getRoot();
                                // A pivot is chosen automatically only when the tree has no level
                                // offering two or more REM children; otherwise the user picks one
                                // in the REM editor.
                                if (!hasMultiCandidatePivots(root)) {
                                    _pivotSelector.selectPivot(model, progressMonitor);
                                }
                            } else {
                                result[0] = false;
                            }
                        } catch (FlattenerException ex) {
                            // A build failure clears the model and stores the message while result
                            // stays true, so the user reaches the REM page and sees the error
                            // there.
                            _flattenerContext.setMainModel(null);
                            _flattenerContext.setErrorMessage(ex.getMessage());
                        }
                    } finally {
                        mainMonitor.done();
                    }
                }
            });
        } catch (InvocationTargetException | InterruptedException e) {
            _log.error(e.getMessage(), e);
            // The interrupt flag is restored only for an interruption; either failure gives false.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            result[0] = false;
        }

        return result[0];
    }

    /**
     * Replaces the context's output models with those derived from the main model, then refreshes
     * the multi-outputs page; result is never set false, so this returns true even after a logged
     * exception.
     */
    public boolean buildMultiOutputModels() {
        final boolean[] result = { true };
        try {

            getContainer().run(true /* fork */, true /* cancelable */, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor mainMonitor) throws InvocationTargetException, InterruptedException {
                    ProgressMonitor progressMonitor = UnknownProgressMonitor.convert(mainMonitor);

                    // The split is derived from the main model, which buildREM stored in the
                    // context.
                    MultiREMBuilder builder = new MultiREMBuilder(_flattenerContext.getMainModel());
                    List<RepeatableElementModel> outputsList = builder.build(progressMonitor);

                    clearAndRegisterOutputModels(outputsList);
                    selectDefaultPivot(progressMonitor);
                }
            });
        } catch (InvocationTargetException | InterruptedException e) {
            _log.error(e.getMessage(), e);
            // Either exception is logged and the current thread is marked interrupted, and the
            // page refresh below still runs.
            Thread.currentThread().interrupt();
        }

        _multiOutputsEditorPage.updateOutputModels();

        return result[0];
    }

    private void clearAndRegisterOutputModels(List<RepeatableElementModel> outputsList) {

        // Existing outputs are cleared first, so a repeated visit replaces the earlier outputs
        // instead of adding to them.
        _flattenerContext.getModel().clearOutputModels();

        for (int j = 0; j < outputsList.size(); j++) {
            RepeatableElementModel remresult = outputsList.get(j);
            REMNode refOutputDefault = remresult.getReferenceOutput();
            // Each output model is registered under its own reference output node.
            _flattenerContext.getModel().registerOutputModel(refOutputDefault, remresult);
        }
    }

    /**
     * Applies the same rule as buildREM to every output model: a pivot is auto-selected only where
     * no level has competing REM children.
     */
    private void selectDefaultPivot(ProgressMonitor progressMonitor) {
        for (RepeatableElementModel model : _flattenerContext.getModel().getOutputModels()) {
            if (!hasMultiCandidatePivots(model.getRoot())) {
                _pivotSelector.selectPivot(model, progressMonitor);
            }
        }
    }

    private boolean hasMultiCandidatePivots(FlattenNode node) {
        // Only the root or a REM leaf is inspected; any other node gives false straight away.
        if (node.isREMNodeLeaf() || node.isRoot()) {
            return hasMultiCandidatePivotsInChildren(node);
        }
        return false;
    }

    /**
     * Follows the single chain of REM children downward and returns true as soon as one level has
     * two or more REM children. A root with REM child A, where A has REM children B and C, gives
     * true; a chain A then B with no further REM children gives false.
     */
    private boolean hasMultiCandidatePivotsInChildren(FlattenNode node) {
        int remChildsNbr = 0;
        FlattenNode remChildNode = null;

        for (int i = 0; i < node.getChildrenSize(); i++) {
            FlattenNode childNode = node.getChild(i);

            if (childNode instanceof REMNode) {
                remChildsNbr += 1;
                remChildNode = childNode;
            }

            // Stops counting at the second REM child, since the answer is already known.
            if (remChildsNbr > 1)
                return true;
        }

        // With exactly one REM child, the search continues below it; with none, the chain ends and
        // the answer is false.
        if (remChildNode != null)
            return hasMultiCandidatePivotsInChildren(remChildNode);

        return false;
    }

    /*
     * Compute the total number of generated columns, for a single output or for each output.
     */
    public boolean computeTotalNbrOfColumns() {
        final boolean[] result = { true };
        try {
            getContainer().run(true /* fork */, true /* cancelable */, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor mainMonitor) throws InvocationTargetException, InterruptedException {
                    try {
                        if (_flattenerContext.isMultiOutputEnabled()) {
                            computeGeneratedColumnsMultipleOutputs(result, mainMonitor);
                        } else {
                            computeGeneratedColumnsSingleOutput(result, mainMonitor);
                        }
                    } finally {
                        mainMonitor.done();
                    }
                }
            });
        } catch (InvocationTargetException | InterruptedException e) {
            _log.error(e.getMessage(), e);
            Thread.currentThread().interrupt();
        }

        return result[0];
    }

    private void computeGeneratedColumnsSingleOutput(final boolean[] result, IProgressMonitor mainMonitor) {
        mainMonitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
        ProgressMonitor progressMonitor = UnknownProgressMonitor.convert(mainMonitor);

        // The count is computed over the context's main model.
        long columnSize = _pivotSelector.computeTotalNumberOfGeneratedColumns(_flattenerContext.getModel().getMainModel(),
                                                                              progressMonitor);
        // On cancellation the total is left unset and result turns false, which keeps the wizard
        // on the REM page.
        if (progressMonitor.isCanceled()) {
            result[0] = false;
            return;
        }

        _flattenerContext.getGeneratedColumns().setTotalNbrOfGeneratedColumns(columnSize);
    }

    /**
     * Counts columns for each output in index order, records each output's index, original path,
     * count and whether it has a pivot, and sums the counts. Three outputs with 10, 4 and 6
     * columns give a total of 20.
     */
    private void computeGeneratedColumnsMultipleOutputs(final boolean[] result, IProgressMonitor mainMonitor) {
        ProgressMonitor progressMonitor = UnknownProgressMonitor.convert(mainMonitor);
        boolean canceled = false;
        PivotSelector pivotSelector = new PivotSelector();
        int outputNb = _flattenerContext.getModel().getNumberOfOutputs();
        long columnNb = 0L;
        long total = 0L;

        for (int i = 0; i < outputNb; i++) {
            String outputNodePathName = _flattenerContext.getModel().getOutputModel(i).getOutputNode().getOriginalPath();

            // Cancellation is checked before each output; info already recorded for earlier
            // outputs stays in the context.
            canceled = progressMonitor.isCanceled();
            if (canceled)
                break;

            RepeatableElementModel outputModel = _flattenerContext.getModel().getOutputModel(i);
            columnNb = pivotSelector.computeTotalNumberOfGeneratedColumns(outputModel, progressMonitor);
            _flattenerContext.getGeneratedColumns().addGeneratedColumnsInfoForOutput(
                    new GeneratedColumns.OutputGeneratedColumnsInfo(i, outputNodePathName, columnNb, outputModel.hasPivot()));
            total += columnNb;
        }

        // A cancel leaves the total unset and turns result false, so the page change is refused.
        if (progressMonitor.isCanceled()) {
            result[0] = false;
            return;
        }

        _flattenerContext.getGeneratedColumns().setTotalNbrOfGeneratedColumns(total);
    }

    @Override
    protected boolean onPerformFinishNok() {
        super.onPerformFinishNok();
        // Reports the finish as failed after the superclass handling, so the wizard does not
        // close.
        return false;
    }

    /*
     * This method is called when 'Finish' button is pressed in the wizard. We will create an operation and run it using
     * wizard as execution context.
     */
    @Override
    public boolean performFinish() {
        // The map path is made relative to the project's Maps folder: a container path
        // /Proj/Maps/sub becomes sub, and the project is named by the path's first segment.
        _cAction = new TreeActionComposite(getWindowTitle(), _nodeType.getRuntime().getEditor());
        IPath path = _newNodePage.getContainerFullPath();
        final String mapName = _newNodePage.getResource();
        IProject project = _editorApi.getRuntime().getWorkspaceRoot().getProject(path.segment(0));
        IResource resource = project.findMember("Maps"); //$NON-NLS-1$
        IPath newPath = path.makeRelativeTo(resource.getFullPath());
        final String mapPath = newPath.toPortableString();

        final boolean[] result = { true };

        // The subclass supplies the Flattener, created here on the UI thread before the forked
        // work starts.
        final Flattener<T> flattener = createFlattener(_flattenerContext, _editor.getRuntimeEngine(), project, _cAction);

        // Get the complete name of the output structure
        String outputStrName = getOutputStructPage().getResource();
        _flattenerContext.setOutputStructureName(outputStrName);

        // Get the path of the output structure
        IPath outputStrPath = getOutputStructPage().getContainerFullPath();
        String strPath = outputStrPath.toString();
        flattener.setOutputFolderPath(getOutputFolderPath(strPath, project.getName()));

        // If there is any extra flattener processes to run, set the output representation to MAP
        if (needRunExtraFlattenerProcesses()) {
            // Extra processes get MAP representation; with none to run, the output is CSV.
            flattener.setOutputRepresentation(SchemaExternalConstants.Representation.MAP);
        } else { // No other process, simply use CSV.
            flattener.setOutputRepresentation(SchemaExternalConstants.Representation.CSV);
        }

        flattener.setFlattenedModelName(outputStrName);
        // The flattened output is named after the map, so a map named orders gives orders_out.
        String flattenedOutputName = mapName + "_out";
        flattener.setFlattenedOutputName(flattenedOutputName);

        try {
            getContainer().run(true /* fork */, true /* cancelable */, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor mainMonitor) throws InvocationTargetException, InterruptedException {
                    ProgressMonitor progressMonitor = StandardProgressMonitor.convert(mainMonitor);

                    try {
                        // The total must match the child units used below: one for the flattened
                        // model and one for each extra process.
                        progressMonitor.beginTask("", getTotalWork()); //$NON-NLS-1$

                        FlattenedModel flattenedModel = flattener.buildFlattenedModel(_flattenerContext.getInputSchema(),
                                                                                      _flattenerContext.getModel(),
                                                                                      progressMonitor.newChild(1));
                        _flattenerContext.setFlattenedModel(flattenedModel);
                        // The warning is shown only when the work is not canceled, the column-name
                        // limit is on and the built model reports names that are too long.
                        if (!progressMonitor.isCanceled() &&
                                _flattenerContext.isColumnNameLimitEnabled() &&
                                flattenedModel.hasOutOfSizeStatus()) {
                            // The dialog opens on the UI thread; this runnable is forked.
                            final int[] res = { Window.OK };
                            // syncExec runs the dialog on the UI thread, where showErrorDialog's
                            // Display.getCurrent() is available, and blocks this forked thread
                            // until the user answers.
                            Display.getDefault().syncExec(() -> res[0] = showOutOfSizeWarning(flattenedModel.getOutOfSizeStatus(),
                                    _flattenerContext.getColumnNameMaxLength()));
                            if (res[0] == Window.CANCEL) {
                                // Cancel in the warning abandons the finish and drops the
                                // flattened model, so the later steps are skipped.
                                result[0] = false;
                                _flattenerContext.setFlattenedModel(null);
                            }
                        }

                        if (result[0]) {
                            StructNode outputStructure = flattener.createOutputStructure(flattenedModel, progressMonitor);
                            _flattenerContext.setOutputStructure(outputStructure);

                            // Each later step checks for cancellation first, so a cancel stops the
                            // chain at the next step boundary.
                            if (!progressMonitor.isCanceled() && needRunExtraFlattenerProcesses()) {
                                runExtraFlattenerProcesses(progressMonitor);
                            }

                            if (!progressMonitor.isCanceled()) {
                                flattener.createAndSaveFlatteningMap(mapName, mapPath.toString(), progressMonitor);
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception ends the finish with false; errors that are not exceptions
                        // leave the runnable and reach the container, which wraps them in
                        // InvocationTargetException.
                        _log.error(ex.getMessage(), ex);
                        result[0] = false;
                    } finally {
                        // A cancel at any point makes the finish fail, even when every step
                        // completed.
                        if (progressMonitor.isCanceled()) {
                            result[0] = false;
                        }

                        progressMonitor.done();
                    }
                }
            });
        } catch (InvocationTargetException ex) {
            // Running out of memory shows a dialog naming the stage that failed and still returns
            // true, so the wizard is treated as finished; any other wrapped failure is rethrown
            // unchecked.
            if (ex.getCause() instanceof OutOfMemoryError) {
                showErrorDialog(getFailureMessage(ex),
                        Messages.getMessage("NewFlatteningMapWizard_errorDlgTitle"), //$NON-NLS-1$
                        Messages.getMessage("NewFlatteningMapWizard_outOfMemoryError"), true, false); //$NON-NLS-1$
                result[0] = true;
            } else {
                _log.error(ex.getMessage(), ex);
                Thread.currentThread().interrupt();
                throw new RuntimeException(ex);
            }
        } catch (InterruptedException ex) {
            _log.error(ex.getMessage(), ex);
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }

        return result[0];
    }

    /**
     * Picks the message for the furthest stage not reached: no flattened model means model
     * creation failed, a model without an output structure means structure creation failed, and
     * otherwise map creation failed.
     */
    private IStatus getFailureMessage(Exception ex) {
        if (_flattenerContext.getFlattenedModel() == null) {
            return Status.error(Messages.getMessage("NewFlatteningMapWizard_createModelError")); //$NON-NLS-1$
        }

        if (_flattenerContext.getOutputStructure() == null) {
            return Status.error(Messages.getMessage("NewFlatteningMapWizard_createOutputStructError")); //$NON-NLS-1$
        }

        return Status.error(Messages.getMessage("NewFlatteningMapWizard_createMapError")); //$NON-NLS-1$
    }

    protected abstract Flattener<T> createFlattener(FlattenerContext flattenerContext, RuntimeEngineInternal engineRuntime,
            IProject project, TreeActionComposite cAction);

    /**
     * Offers both OK and Cancel; performFinish treats a Window.CANCEL return as the user refusing
     * the over-long column names.
     */
    private int showOutOfSizeWarning(IStatus warningStatus, int maxColumnNameSize) {
        return showErrorDialog(warningStatus,
                Messages.getMessage("NewFlatteningMapWizard_outOfSizeDialog_Title"), //$NON-NLS-1$
                Messages.getMessage("NewFlatteningMapWizard_outOfSizeDialog_Message", maxColumnNameSize), //$NON-NLS-1$
                true, true);
    }

    /**
     * The dialog shows only the requested buttons plus Details, and its mask displays statuses of
     * error, warning or info severity; open returns the code of the button the user pressed.
     */
    private int showErrorDialog(IStatus status, String title, String description, final boolean showOkBtn, final boolean showCancelBtn) {
        ErrorDialog dialog = new ErrorDialog(Display.getCurrent().getActiveShell(), title, description, status,
                IStatus.ERROR | IStatus.WARNING | IStatus.INFO) {
            @Override
            protected void createButtonsForButtonBar(Composite parent) {

                if (showOkBtn) {
                    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
                }
                if (showCancelBtn) {
                    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
                }
                createDetailsButton(parent);
            }
        };

        return dialog.open();
    }
}
