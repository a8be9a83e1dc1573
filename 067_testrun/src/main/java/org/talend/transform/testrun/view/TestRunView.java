/*
 * Eclipse view with two tabbed viewers that show the input samples and the last result of the test
 * run context of the linked editor. Its toolbar actions pick samples, run the map, run it to a
 * file, clear the result and copy it. Linking an editor looks up the editor's extension and
 * context and subscribes to sample changes in that context. Unlinking unsubscribes, and refresh
 * reloads both viewers from the context. Each setter pushes its field into its viewer and then
 * calls updateActions, so the toolbar actions re-evaluate whether they apply. Callbacks from the
 * context and from test runs go through ThreadUtils.runSyncOrAsync before they touch the viewers.
 */
package org.talend.transform.testrun.view;

import com.valtano.gui.eclipse.ThreadUtils;
import com.valtano.gui.eclipse.UpdatableAction;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorPart;
import org.talend.transform.common.ui.view.AbstractEditorView;
import org.talend.transform.doc.viewer.multi.MultiDocViewer;
import org.talend.transform.testrun.Messages;
import org.talend.transform.testrun.TestRunKeyBindingsConfigurer;
import org.talend.transform.testrun.context.TestRunContext;
import org.talend.transform.testrun.extension.TestRunExtension;
import org.talend.transform.testrun.extension.TestRunExtensionManager;
import org.talend.transform.testrun.result.TestRunOutputResult;
import org.talend.transform.testrun.result.TestRunResult;
import org.talend.transform.testrun.sample.InputSampleFile;
import org.talend.transform.testrun.sample.SampleData;
import org.talend.transform.testrun.view.result.TestRunResultContentProvider;
import org.talend.transform.testrun.view.result.TestRunResultFileStore;
import org.talend.transform.testrun.view.result.TestRunResultLabelProvider;
import org.talend.transform.testrun.view.result.TestRunResultViewerConfig;
import org.talend.transform.testrun.view.sample.SampleDataContentProvider;
import org.talend.transform.testrun.view.sample.SampleDataLabelProvider;
import org.talend.transform.testrun.view.sample.SampleDataViewerConfig;

/**
 * The test run view: the sample files of the map of the linked editor on the left, the outputs of
 * the last test run on the right. The editors it serves are those that a testRunExtension is
 * registered for; the extension gives the test run context of the editor.
 */
public class TestRunView extends AbstractEditorView {

    public static final String ID = "org.talend.transform.testrun.view.TestRunView"; //$NON-NLS-1$

    private MultiDocViewer sampleDataViewer;

    private MultiDocViewer testRunResultViewer;

    private IToolBarManager toolBarManager;

    /**
     * The extension registered for the linked editor's id; null when no editor is linked or none
     * is registered.
     */
    private TestRunExtension activeExtension;

    /**
     * Belongs to the editor; the view listens to it only while the editor is linked.
     */
    private TestRunContext testRunContext;

    /**
     * Rebuilt from the context's sample list on each change; null when there is no context.
     */
    private SampleData sampleData;

    private TestRunResult testRunResult;

    /**
     * A single listener instance, so unlinkEditor removes the same object that linkEditor added.
     */
    private final TestRunContext.InputSampleFilesChangeListener sampleFilesListener = new TestRunContext.InputSampleFilesChangeListener() {

        @Override
        public void onInputSampleFilesChanged(List<InputSampleFile> newSamples) {
            // A changed list replaces the samples shown; a deleted file triggers a full refresh,
            // which rereads both the samples and the result from the context.
            ThreadUtils.runSyncOrAsync(() -> setSampleData(newSamples));
        }

        @Override
        public void onInputSampleFileDeleted(IFile oldSample) {
            ThreadUtils.runSyncOrAsync(() -> refresh());
        }
    };

    @Override
    public String getId() {
        return ID;
    }

    @Override
    protected boolean isPreferredEditor(String editorId) {
        // An editor qualifies only when an extension is registered for its id.
        return editorId != null && TestRunExtensionManager.getInstance().getExtension(editorId) != null;
    }

    @Override
    public void createPartControl(Composite parent) {
        SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
        // Both viewers share one key-binding listener.
        TestRunKeyBindingsConfigurer keyBindings = new TestRunKeyBindingsConfigurer(this);

        sampleDataViewer = new MultiDocViewer();
        sampleDataViewer.setContentProvider(new SampleDataContentProvider());
        sampleDataViewer.setLabelProvider(new SampleDataLabelProvider());
        sampleDataViewer.setConfiguration(new SampleDataViewerConfig(this));
        sampleDataViewer.addListener(keyBindings);
        sampleDataViewer.createControl(sashForm, SWT.BORDER | SWT.BOTTOM);
        // The selection decides which actions apply; for example, copying takes the selected
        // output.
        sampleDataViewer.addSelectionChangedListener(event -> updateActions());

        testRunResultViewer = new MultiDocViewer();
        testRunResultViewer.setContentProvider(new TestRunResultContentProvider());
        testRunResultViewer.setLabelProvider(new TestRunResultLabelProvider());
        testRunResultViewer.setConfiguration(new TestRunResultViewerConfig(this));
        testRunResultViewer.addListener(keyBindings);
        testRunResultViewer.createControl(sashForm, SWT.BORDER | SWT.BOTTOM);
        testRunResultViewer.addSelectionChangedListener(event -> updateActions());

        toolBarManager = getViewSite().getActionBars().getToolBarManager();
        toolBarManager.add(new SelectSampleDataAction(this));
        toolBarManager.add(new ExecuteTestRunAction(this));
        toolBarManager.add(new ExecuteTestRunToFileAction(this));
        toolBarManager.add(new ClearTestRunResultAction(this));
        toolBarManager.add(new CopyResultToClipboardAction(this));
        toolBarManager.update(true);

        initPartListener();
        // Links the active editor when it qualifies, else lets the base class look for one;
        // refresh then fills the viewers even when nothing was linked.
        IEditorPart editor = getSite().getPage().getActiveEditor();
        if (editor != null && isPreferredEditor(editor)) {
            linkWithEditor(editor);
        } else {
            checkAutomaticLink();
        }
        refresh();
    }

    @Override
    protected void linkEditor(IEditorPart editor) {
        super.linkEditor(editor);
        // An editor without a site gives no id, so no extension, no context and no listener, and
        // the view then shows nothing.
        String editorId = editor.getSite() != null ? editor.getSite().getId() : null;
        activeExtension = editorId != null ? TestRunExtensionManager.getInstance().getExtension(editorId) : null;
        testRunContext = activeExtension != null ? activeExtension.getTestRunContext(editor) : null;
        if (testRunContext != null) {
            // Registered only when there is a context, matching the null check in unlinkEditor.
            testRunContext.addInputSampleFilesChangeListener(sampleFilesListener);
        }
        refresh();
    }

    /**
     * The context belongs to the editor: the view only stops listening to it.
     */
    @Override
    protected void unlinkEditor(boolean onDispose) {
        if (testRunContext != null) {
            testRunContext.removeInputSampleFilesChangeListener(sampleFilesListener);
        }
        // Cleared only after the listener has been removed from the context.
        testRunContext = null;
        activeExtension = null;
        super.unlinkEditor(onDispose);
        // No refresh on dispose, where the viewers are about to be disposed.
        if (!onDispose) {
            refresh();
        }
    }

    /**
     * Shows the samples and the last result of the context of the linked editor.
     */
    @Override
    public void refresh() {
        // Before createPartControl or after disposal there are no usable widgets. Checking one
        // viewer is enough because both are created together.
        if (sampleDataViewer == null || sampleDataViewer.getControl().isDisposed()) {
            return;
        }
        setSampleData(testRunContext != null ? testRunContext.getInputSampleFiles() : null);
        setTestRunResult(testRunContext != null ? testRunContext.getLastResult() : null);
    }

    protected void setSampleData(List<InputSampleFile> sampleFiles) {
        // A null list gives null sample data and an empty viewer; when there are samples, the
        // first tab is selected.
        if (sampleFiles == null) {
            sampleData = null;
        } else {
            sampleData = new SampleData();
            for (InputSampleFile sampleFile : sampleFiles) {
                sampleData.addInputSampleFile(sampleFile);
            }
        }
        sampleDataViewer.setInput(sampleData);
        if (sampleData != null && sampleData.hasInputSampleFiles()) {
            sampleDataViewer.getTabFolder().setSelection(0);
        }
        updateActions();
    }

    protected void setTestRunResult(TestRunResult result) {
        testRunResult = result;
        testRunResultViewer.setInput(result);
        if (result != null && result.hasResults()) {
            TestRunOutputResult first = result.getFirstOutputResult();
            // Selects the tab of the first output result. When there is no first result the index
            // is 0, and Math.max turns -1 (not in the list) into 0.
            int index = first != null ? result.getOutputResults().indexOf(first) : 0;
            testRunResultViewer.getTabFolder().setSelection(Math.max(index, 0));
        }
        updateActions();
    }

    protected void updateActions() {
        if (toolBarManager != null) {
            UpdatableAction.updateActions(toolBarManager);
        }
    }

    public boolean hasActiveExtension() {
        return activeExtension != null;
    }

    public TestRunExtension getActiveExtension() {
        return activeExtension;
    }

    public TestRunContext getTestRunContext() {
        return testRunContext;
    }

    public boolean hasSampleData() {
        return sampleData != null;
    }

    public SampleData getSampleData() {
        return sampleData;
    }

    public MultiDocViewer getSampleDataViewer() {
        return sampleDataViewer;
    }

    public boolean hasTestRunResult() {
        return testRunResult != null;
    }

    public TestRunResult getTestRunResult() {
        return testRunResult;
    }

    public MultiDocViewer getTestRunResultViewer() {
        return testRunResultViewer;
    }

    public InputSampleFile getSelectedSampleFile() {
        return (InputSampleFile) selected(sampleDataViewer, InputSampleFile.class);
    }

    public TestRunOutputResult getSelectedOutputResult() {
        return (TestRunOutputResult) selected(testRunResultViewer, TestRunOutputResult.class);
    }

    private Object selected(MultiDocViewer viewer, Class<?> type) {
        // With no tab selected there is no selection. Otherwise only the first selected element
        // counts, and only when it is of the requested type; a selected InputSampleFile requested
        // as TestRunOutputResult gives null.
        if (viewer == null || viewer.getTabFolder().getSelection() == null) {
            return null;
        }
        Object first = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        return type.isInstance(first) ? first : null;
    }

    /**
     * A test run needs the context of a linked editor and a file for every input sample.
     */
    public boolean canExecuteTestRun() {
        // Sample data alone is not enough; hasDefinedSampleFiles must confirm that every sample
        // has a file.
        return testRunContext != null && sampleData != null && sampleData.hasDefinedSampleFiles();
    }

    public void executeTestRun() {
        executeTestRun((Path) null);
    }

    /**
     * Runs the map for one output element only: its plain path and its indexed path.
     */
    public void executeTestRun(String outputElemXPath, String outputElemIndexedPath) {
        if (testRunContext == null) {
            return;
        }
        // The single-element paths are set on the shared context only for this run and reset in
        // finally, even when the run throws, so they do not stay on the context for later runs.
        testRunContext.setOutputSingleElemXPath(outputElemXPath);
        testRunContext.setOutputSingleElemIndexedPath(outputElemIndexedPath);
        try {
            executeTestRun();
        } finally {
            testRunContext.setOutputSingleElemXPath(null);
            testRunContext.setOutputSingleElemIndexedPath(null);
        }
    }

    /**
     * Asks for the file (one output) or the folder (several outputs) to write the outputs to, then
     * runs the map.
     */
    public void executeTestRunToFile() {
        String target;
        // A map with several outputs writes them into a chosen folder; otherwise a single file is
        // chosen with a save dialog.
        if (testRunContext != null && testRunContext.isMultiOutput()) {
            target = new DirectoryDialog(getSite().getShell()).open();
        } else {
            target = new FileDialog(getSite().getShell(), SWT.SAVE).open();
        }
        // Cancelling the dialog gives null, and nothing runs.
        if (target != null) {
            executeTestRun(Paths.get(target));
        }
    }

    /**
     * Runs the map on the samples and shows the outputs; with a target, they are also written there.
     */
    protected void executeTestRun(final Path target) {
        if (!canExecuteTestRun()) {
            return;
        }
        // The result arrives through this listener, not as a return value; a failed run clears the
        // result shown.
        testRunContext.executeTestRun(new TestRunContext.TestRunListener() {

            @Override
            public void onTestRunOk(final TestRunResult result) {
                ThreadUtils.runSyncOrAsync(() -> {
                    setTestRunResult(result);
                    if (target != null) {
                        // The result is written to the target after it is shown; only an ERROR
                        // status opens a dialog, so warnings pass silently.
                        IStatus status = new TestRunResultFileStore(result).store(target);
                        if (status.getSeverity() == IStatus.ERROR) {
                            ErrorDialog.openError(getSite().getShell(), Messages.getMessage("TestRunView.executeTestRunToFile"), //$NON-NLS-1$
                                    null, status);
                        }
                    }
                });
            }

            @Override
            public void onTestRunFailed() {
                ThreadUtils.runSyncOrAsync(() -> setTestRunResult(null));
            }
        });
    }

    public void clearTestRunResult() {
        if (testRunContext != null) {
            // Clears the context's result as well as the view's copy.
            testRunContext.clear();
        }
        setTestRunResult(null);
    }

    /**
     * Copies the output shown, else the whole result.
     */
    public void copyTestRunResultToClipboard() {
        if (testRunResult == null) {
            return;
        }
        TestRunOutputResult outputResult = getSelectedOutputResult();
        // Takes the selected output, else the whole result; null or empty content copies nothing
        // and leaves the clipboard unchanged.
        String content = outputResult != null ? outputResult.getContent() : testRunResult.getContent();
        if (content == null || content.isEmpty()) {
            return;
        }
        Clipboard clipboard = new Clipboard(getSite().getShell().getDisplay());
        try {
            clipboard.setContents(new Object[] { content }, new Transfer[] { TextTransfer.getInstance() });
        } finally {
            // An SWT Clipboard must be disposed; it is disposed after each copy, even when
            // setContents throws.
            clipboard.dispose();
        }
    }

    /**
     * Gives the file to the sample selected (the only one when none is); the context keeps it and
     * the view shows it.
     */
    public void addOrReplaceSampleDataFile(IFile file) {
        // Needs a context and at least one sample; the file goes to the selected sample, else to
        // the first one.
        if (testRunContext == null || sampleData == null || !sampleData.hasInputSampleFiles()) {
            return;
        }
        InputSampleFile sampleFile = getSelectedSampleFile();
        if (sampleFile == null) {
            sampleFile = sampleData.getFirstInputSampleFile();
        }
        // The view reloads from the context only when the context reports a change.
        if (testRunContext.updateInputSampleFile(sampleFile, file)) {
            setSampleData(testRunContext.getInputSampleFiles());
        }
    }

    @Override
    public void setFocus() {
        if (testRunResultViewer != null) {
            testRunResultViewer.getControl().setFocus();
        }
    }

    @Override
    public void dispose() {
        // Unlinks first so that the listener is removed from the editor's context, then disposes
        // the viewers. Checking one viewer is enough because both are created together.
        unlinkEditor(true);
        if (sampleDataViewer != null) {
            sampleDataViewer.dispose();
            testRunResultViewer.dispose();
        }
        super.dispose();
    }
}
