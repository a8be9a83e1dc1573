/*
 * Connects a DSQL map editor to the generic test-run framework. It builds the list of input
 * samples from the editor's sample map only when first asked, and keeps that list in step with
 * workspace deletions and moves and with structures added on the input side. executeTestRun
 * gathers execution properties, makes sure external Java calls can be resolved, runs DsqlTestRun
 * over the samples and keeps the result as lastResult, which the output-result queries then read.
 * The model and resource listeners exist only while at least one change listener is registered.
 * Every failure path ends in one error dialog built from a MultiStatus.
 */
package org.talend.transform.dsql.map.editor.testrun;

import com.valtano.base.BaseResourceListener;
import com.valtano.gui.eclipse.ThreadUtils;
import com.valtano.transform.JavaBuildProviderManager;
import com.valtano.transform.TransformTestRunClassPathUtil;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorPrefs;
import com.valtano.transform.runtime.ResourceListenerAdapter;
import com.valtano.transform.struct.StructNode;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.talend.transform.dsql.common.CommonIOUtils;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.dsql.map.editor.testrun.utils.DsqlTestRunExecPropertiesUtil;
import org.talend.transform.dsql.map.editor.testrun.view.DsqlTestRunResult;
import org.talend.transform.dsql.map.editor.testrun.view.OpenDsqlTestRunViewAction;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.editor.view.results.DsqlResultsPanelUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.model.DsqlMapModelListener;
import org.talend.transform.runtime.common.ExecutionPropertiesUtils;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.testrun.context.TestRunContext;
import org.talend.transform.testrun.result.TestRunOutputResult;
import org.talend.transform.testrun.result.TestRunResult;
import org.talend.transform.testrun.sample.InputSampleFile;
import org.talend.transform.testrun.sample.SampleData;
import org.talend.transform.testrun.sample.SampleDataException;
import org.talend.transform.testrun.view.TestRunView;

public class DsqlTestRunContext implements TestRunContext {

	/**
	 * Fixed at construction and used for everything editor-related: the editor API, the map file,
	 * the editor's sample-file map and the shell that parents error dialogs.
	 */
	private DsqlMapEditorPart editorPart;

	/**
	 * Set once a Java build has completed without throwing, so later runs of maps with external
	 * Java calls skip the rebuild and only repeat the class path check.
	 */
	private boolean javaCallReady;

	/**
	 * Result of the most recent run that reached onTestRunDone; null before any such run and after
	 * clear().
	 */
	private DsqlTestRunResult lastResult;

	/**
	 * Created on the first addInputSampleFilesChangeListener call and shared by all change
	 * listeners; removed when the last listener goes or on dispose.
	 */
	private DsqlMapModelListener structureChangedListener;

	/**
	 * Registered with the editor's dependency manager under the same lifecycle as
	 * structureChangedListener.
	 */
	private BaseResourceListener resourceListener;

	/**
	 * Created on the first listener add and set to null by dispose; the notify methods are only
	 * reached from listeners registered after this list exists.
	 */
	private ListenerList<InputSampleFilesChangeListener> listeners;

	/**
	 * Cached sample list; null means not built yet, and getInputSampleFiles rebuilds it on demand
	 * after clear() or dispose().
	 */
	private List<InputSampleFile> inputSampleFiles;

	// The path in the output that we are only returning the results of
	private String outputSingleElemXPath;
	
	/**
	 * Only passed to the run when outputSingleElemXPath is also set; on its own it is ignored.
	 */
	private String outputSingleElemIndexedPath;
	
	public DsqlTestRunContext(DsqlMapEditorPart editorPart) {
		this.editorPart = editorPart;
	}

	@Override
	public List<InputSampleFile> getInputSampleFiles() {
		// Builds the list only when nothing is cached and the map has an input element, so the
		// result stays null for a map without an input element.
		if (this.inputSampleFiles == null && this.editorPart.getEditorApi().getDsqlMap().getInputMapElem() != null) {
			this.inputSampleFiles = createInputSampleFiles(this.editorPart.getInputSampleFiles());
		}
		return this.inputSampleFiles;
	}

	/**
	 * Re-reads the sample mapping stored for the map file and refreshes the cached entries in
	 * place, keeping the same InputSampleFile objects that listeners and views may hold.
	 */
	public void reloadInputSampleFiles() {
		Map<String, IFile> inputSamples = DsqlMapEditorUtils
				.getInputSampleFiles(this.editorPart.getEditorApi().getDsqlMapFile());
		if (inputSamples == null || this.inputSampleFiles == null) {
			//No samples were found or samples not loaded yet.
			//inputSampleFiles reloaded on demand thru getInputSampleFiles
			return;
		}
		for(InputSampleFile inputSampleFile: this.inputSampleFiles) {
			String elemPath = inputSampleFile.getInputElemPath();
			// A mapped entry goes through updateInputSampleFile, which may show an error dialog
			// and, on success, also rewrites the editor's sample map.
			if (inputSamples.containsKey(elemPath)) {
				//if a sample Exists, take it. Even if a file exists, it can be refreshed.
				updateInputSampleFile(inputSampleFile, inputSamples.get(elemPath));
			}else {
				//if no mapping thru the editorPart object was found, but an old file is no longer existing,
				//reset it on the inputSampleFile object by replacing its file with null 
				IFile file = inputSampleFile.getFile();
				// The file is dropped only when it has gone from the workspace; an existing file
				// that is no longer mapped stays attached.
				if (file != null && !file.exists()) {
					inputSampleFile.setFile(null);
				}
			}
			
		}
	}

	/**
	 * Whether a workspace path is in the project of the map.
	 */
	protected boolean isManaged(IPath path) {
		IFile dsqlMapFile = this.editorPart.getEditorApi().getDsqlMapFile();
		// At least two segments are needed, so the path must lie below the project folder: with
		// project P, /P/maps/a.xml passes while /P alone fails.
		return path != null && path.segmentCount() > 1 && dsqlMapFile != null
				&& path.segment(0).equals(dsqlMapFile.getProject().getName());
	}

	/**
	 * Whether a workspace path is the file of one of the map's input samples.
	 */
	protected boolean isSample(IPath path) {
		// Goes through the getter, so this may build the sample list for the first time.
		List<InputSampleFile> samples = getInputSampleFiles();
		if (samples != null) {
			for (InputSampleFile sample : samples) {
				// Compares full workspace paths, the same form the resource listener receives.
				if (sample.getFile() != null && sample.getFile().getFullPath().equals(path)) {
					return true;
				}
			}
		}
		return false;
	}

	protected List<InputSampleFile> createInputSampleFiles(Map<String, IFile> inputSampleFiles) {
		return DsqlTestRunUtils.getInputSampleFileList(inputSampleFiles, this.editorPart.getEditorApi());
	}

	/**
	 * The new path-to-file entry goes into a copy of the editor's map, so the instance previously
	 * returned by getInputSampleFiles is left unchanged and the editor receives a new map.
	 */
	protected void updateInputSampleFiles(String path, IFile file) {
		Map<String, IFile> sampleFiles = this.editorPart.getInputSampleFiles();
		//Create a new map here to not modify the old instance by updating it
		Map<String, IFile> updatedSampleFiles = new HashMap<>(sampleFiles);
		updatedSampleFiles.put(path, file);
		this.editorPart.setInputSampleFiles(updatedSampleFiles);
	}

	@Override
	public boolean updateInputSampleFile(InputSampleFile inputSampleFile, IFile file) {

		// The helper returns its failure instead of throwing; null means the sample was updated.
		SampleDataException exception = DsqlTestRunUtils.updateInputSampleFile(inputSampleFile, file,
				this.editorPart.getEditorApi());
		if (exception == null) {
			// The editor's sample map is written only on success, so a file that fails to load is
			// not remembered for the next load.
			updateInputSampleFiles(inputSampleFile.getInputElemPath(), file);
			return true;
		} else {
			showError(exception);
		}
		return false;
	}

	@Override
	public void addInputSampleFilesChangeListener(InputSampleFilesChangeListener listener) {
		// ListenerList ignores a listener already present, so adding the same one twice registers
		// it once.
		if (this.listeners == null) {
			this.listeners = new ListenerList<>();
		}
		this.listeners.add(listener);
		if (this.structureChangedListener == null) {
			this.structureChangedListener = new DsqlMapModelListener() {
				@Override
				public void onStructureAdded(DSQLMap dsqlMap, DSQLMap.Side side, StructNode structNode) {
					// Only input-side structures matter, because each sample is tied to an input
					// element path.
					if (DSQLMap.Side.INPUT.equals(side)) {
						notifyListenersOnInputSampleFilesChanged();
					}

				}

				@Override
				public void onDsqlMapModelChanged(DSQLMap dsqlMap) {
					// Ignore
				}
			};
			this.editorPart.getEditorApi().addDsqlMapModelListener(this.structureChangedListener);
		}
		if (this.resourceListener == null) {
			this.resourceListener = new ResourceListenerAdapter() {  
				@Override
				public void deleted(IPath deletedFilePath) {
					// Deletions outside the map's project are ignored before scanning the samples.
					if(!isManaged(deletedFilePath)) return;
						if (isSample(deletedFilePath)) {
							IFile deletedFile = CommonIOUtils.getFileHandleFromFullPath(deletedFilePath);
							// Listeners are told only when the deleted path resolves to a file
							// handle.
							if (deletedFile != null) {
								notifyListenersOnInputSampleFileDeleted(deletedFile);
							}
						}
				}
				@Override
				public void moved(IPath movedTo, IPath movedFrom) {
					// The project check uses the old location, so a file moved into the project
					// from elsewhere is ignored.
					if (!isManaged(movedFrom)) return;
					List<InputSampleFile> inputSamples = getInputSampleFiles();
					IFile movedToFile = CommonIOUtils.getFileHandleFromFullPath(movedTo);
					IFile movedFromFile = CommonIOUtils.getFileHandleFromFullPath(movedFrom);
					if (inputSamples != null)
					for (InputSampleFile inputSample: inputSamples) {
						// Every sample that pointed at the old file is repointed, both its
						// workspace file and its Java file.
						if (inputSample.getFile() != null && inputSample.getFile().equals(movedFromFile)) {
							inputSample.setFile(movedToFile);
							inputSample.setJavaFile(DsqlTestRunUtils.toJavaFile(movedToFile));
						}
					}
					// Fires after any move inside the project, even when no sample referred to the
					// moved file.
					notifyListenersOnInputSampleFilesChanged();
				}

			};
			Editor.getOrCreateEditor().getDependencyManager().addResourceListener(this.resourceListener);
		}

	}

	private void notifyListenersOnInputSampleFilesChanged() {
		Iterator<InputSampleFilesChangeListener> iter = this.listeners.iterator();
		while (iter.hasNext()) {
			// Each listener receives the current list through the getter, which may build it if it
			// was cleared.
			iter.next().onInputSampleFilesChanged(getInputSampleFiles());
		}
	}

	private void notifyListenersOnInputSampleFileDeleted(IFile deletedFile) {
		Iterator<InputSampleFilesChangeListener> iter = this.listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onInputSampleFileDeleted(deletedFile);
		}
	}

	@Override
	public void removeInputSampleFilesChangeListener(InputSampleFilesChangeListener listener) {
		if (this.listeners != null) {
			this.listeners.remove(listener);
			// When the last listener goes, both the model and resource listeners are unregistered;
			// a later add creates them again.
			if (this.listeners.isEmpty()) {
				// Last listener removed. Remove the map listener
				this.editorPart.getEditorApi().removeDsqlMapModelListener(this.structureChangedListener);
				this.structureChangedListener = null;
				Editor.getOrCreateEditor().getDependencyManager().removeResourceListener(this.resourceListener);
				this.resourceListener = null;
			}
		}
	}

	@Override
	public boolean canShowSampleFile(String inputElemPath) {
		// Reads the cache directly rather than through the getter, so this answers false until the
		// list has been built.
		if (this.inputSampleFiles != null) {
			Optional<InputSampleFile> optionalSampleFile = inputSampleFiles.stream()
					.filter(isf -> isf.getInputElemPath().equals(inputElemPath)).findFirst();
			return optionalSampleFile.isPresent();
		}
		return false;
	}

	@Override
	public void showSampleFile(String inputElemPath) {
		// Open Test View
		OpenDsqlTestRunViewAction openTestRunViewAction = new OpenDsqlTestRunViewAction(this.editorPart);
		// The action opens and activates the view before it is looked up for selection.
		openTestRunViewAction.run();

		IViewPart view = openTestRunViewAction.getActiveView();

		if (view instanceof TestRunView) {
			TestRunView testRunView = (TestRunView) view;
			// A sample is selected only when the view holds sample data that has an entry for this
			// path.
			if (testRunView.hasSampleData()) {
				SampleData sampleData = testRunView.getSampleData();
				InputSampleFile inputSampleFile = sampleData.getInputSampleFile(inputElemPath);
				if (inputSampleFile != null) {
					StructuredSelection selection = new StructuredSelection(inputSampleFile);
					testRunView.getSampleDataViewer().setSelection(selection);
				}
			}
		}
	}

	@Override
	public void goToMapElement(String mapElemPath, boolean input) {
		DSQLMap.Side side = input ? DSQLMap.Side.INPUT : DSQLMap.Side.OUTPUT;
		// The path is cleaned for the chosen side before the element lookup; when no element
		// matches, the selection is left as it was.
		String path = DsqlTestRunUtils.cleanPath(mapElemPath, side);
		DSQLMapElem mapElem = DsqlTestRunUtils.getDSQLMapElem(path, getDsqlMapEditorApi(), side);
		if (mapElem != null) {
			getDsqlMapEditorApi().setSelection(new StructuredSelection(mapElem));
		}
	}

	@Override
	public TestRunResult getLastResult() {
		return this.lastResult;
	}

	@Override
	public boolean canShowOutputResult(String outputElemPath) {
		if (this.lastResult != null) {
			// Uses pathMatch on the output side rather than plain string equality.
			Optional<TestRunOutputResult> optionalOutputResult = this.lastResult.getOutputResults().stream()
					.filter(res -> DsqlTestRunUtils.pathMatch(res.getOutputElemPath(), outputElemPath, DSQLMap.Side.OUTPUT))
					.findFirst();
			return optionalOutputResult.isPresent();
		}
		return false;
	}

	@Override
	public void showOutputResult(String outputElemPath) {

		// Open Test View
		OpenDsqlTestRunViewAction openTestRunViewAction = new OpenDsqlTestRunViewAction(this.editorPart);
		openTestRunViewAction.run();

		IViewPart view = openTestRunViewAction.getActiveView();

		if (view instanceof TestRunView) {
			TestRunView testRunView = (TestRunView) view;
			if (testRunView.hasTestRunResult()) {
				TestRunResult testRunResult = testRunView.getTestRunResult();
				// Looks the path up in the result the view holds, not in lastResult.
				TestRunOutputResult outputResult = testRunResult.getOutputResult(outputElemPath);
				if (outputResult != null) {
					StructuredSelection selection = new StructuredSelection(outputResult);
					testRunView.getTestRunResultViewer().setSelection(selection);
				}
			}
		}
	}

	private DsqlMapEditorApi getDsqlMapEditorApi() {
		return this.editorPart.getEditorApi();
	}

	@Override
	public void executeTestRun(final TestRunListener listener) {

		final IFile dsqlMapFile = getDsqlMapEditorApi().getDsqlMapFile();

		// Properties are built before the Java check; if that check fails the run is dropped and
		// its error has already been shown.
		Map<String, Object> executionProperties = setUpExecutionProperties(dsqlMapFile.getProject());

		if (!checkJavaCallReady(getDsqlMapEditorApi())) {
			return;
		}

		// The indexed path is added only alongside the XPath.
		if (this.outputSingleElemXPath != null) {
			ExecutionPropertiesUtils.setOutputSingleElemXPath(executionProperties, this.outputSingleElemXPath);
			if (this.outputSingleElemIndexedPath != null) {
				ExecutionPropertiesUtils.setOutputSingleElemIndexedPath(executionProperties, this.outputSingleElemIndexedPath);
			}
		}
		
		// Uses the getter so the sample list is built if needed before running.
		DsqlTestRun dsqlTestRun = new DsqlTestRun(getDsqlMapEditorApi(), getInputSampleFiles(), executionProperties);
		dsqlTestRun.execute(new DsqlTestRun.DsqlTestRunListener() {
			@Override
			public void onTestRunFailed(DsqlTestRunOutput output) {
				listener.onTestRunFailed();

				// A failed run that still produced output records its execution status on the
				// editor before the dialog appears.
				DsqlTestRunContext.this.editorPart.setLastExecutionStatus(output.getExecutionStatus());

				DsqlTestRunContext.this.showError(output.getExecutionStatus());
			}

			@Override
			public void onTestRunFailed(DsqlTestRunException e) {
				// The exception path leaves the editor's last execution status untouched.
				listener.onTestRunFailed();
				DsqlTestRunContext.this.showError(e);
			}

			@Override
			public void onTestRunDone(DsqlTestRunOutput output) {

				DsqlTestRunResult testRunResult = new DsqlTestRunResult(getDsqlMapEditorApi(), output.getResults(),
						output.getOutputRepConfigs());
				// lastResult is set before the listener is told, so a listener that calls
				// getLastResult sees this run.
				DsqlTestRunContext.this.lastResult = testRunResult;

				listener.onTestRunOk(testRunResult);
				
				// A non-OK status is recorded and shown in the results panel; an OK status is
				// recorded and the panel is hidden; with no status the editor's status is cleared
				// to null and the panel is hidden.
				if (output.hasExecutionStatus()) {
					MapExecutionStatus execStatus = output.getExecutionStatus();

					DsqlTestRunContext.this.editorPart.setLastExecutionStatus(execStatus);
					
					// We store the status and show if we need to show it or not.
					if (execStatus.isOK()) {
						// clear error status
						DsqlResultsPanelUtils.hideExecStatus();
					} else {
						// Show dialog by default. Also have a flag to
						// show status if we don't show the dialog.
						DsqlResultsPanelUtils.showExecStatus(DsqlTestRunContext.this.editorPart,
								output.getExecutionStatus(), true);
					}
				}
				else {
					DsqlTestRunContext.this.editorPart.setLastExecutionStatus(null);
					
					DsqlResultsPanelUtils.hideExecStatus();
					
				}
			}
			
		});
	}

	public String getOutputSingleElemXPath() {
		return outputSingleElemXPath;
	}

	public void setOutputSingleElemXPath(String outputSingleElemXPath) {
		this.outputSingleElemXPath = outputSingleElemXPath;
	}

	public String getOutputSingleElemIndexedPath() {
		return outputSingleElemIndexedPath;
	}

	public void setOutputSingleElemIndexedPath(String outputSingleElemDsqlPath) {
		this.outputSingleElemIndexedPath = outputSingleElemDsqlPath;
	}

	private Map<String, Object> setUpExecutionProperties(IProject dsqlMapProject) {

		Map<String, Object> executionProperties = new HashMap<>();

		EditorPrefs editorPrefs = Editor.getOrCreateEditor().getEditorPrefs();

		// With no preferences available, Java calls are disallowed.
		boolean allowJavaCall = editorPrefs == null ? false : editorPrefs.isAllowDsqlMapJavaCall();

		ExecutionPropertiesUtils.setAllowJavaCall(executionProperties, allowJavaCall);

		// add the project's execution properties

		executionProperties.putAll(DsqlTestRunExecPropertiesUtil.loadExecutionProperties(dsqlMapProject));

		return executionProperties;
	}

	private boolean checkJavaCallReady(DsqlMapEditorApi dsqlMapEditor) {
		// Maps with no external Java calls skip both the build and the class path check.
		if (!dsqlMapEditor.getDsqlFragments().hasExternalJavaCalls()) {
			return true;
		}

		try {
			if (!this.javaCallReady) {
				// If the build throws, the flag stays false and the next run tries the build
				// again.
				JavaBuildProviderManager.build(new NullProgressMonitor());
				this.javaCallReady = true;
			}
			// The class path check runs on every run that has external Java calls, even after a
			// successful build.
			TransformTestRunClassPathUtil.check(dsqlMapEditor.getProject());
			return true;
		} catch (Exception e) {

			showError(e);
			return false;
		}
	}

	/**
	 * The results panel is shown only for a non-OK status, but the dialog is shown every time,
	 * with the reason taken from getErrorReason and the status text as its single child.
	 */
	protected void showError(MapExecutionStatus executionStatus) {

		// show exec status
		if (!executionStatus.isOK()) {
			// Show dialog by default. Also have a flag to
			// show status if we don't show the dialog.
			DsqlResultsPanelUtils.showExecStatus(this.editorPart, executionStatus, true);
		}

		String errorReason = getErrorReason(executionStatus);

		MultiStatus multiStatus = new MultiStatus("org.talend.transform.dsql.map.editor.testrun", Status.ERROR, errorReason, null);

		Status status = new Status(Status.ERROR, "org.talend.transform.dsql.map.editor.testrun", executionStatus.toString());

		multiStatus.add(status);

		showError(multiStatus);
	}

	protected String getErrorReason(MapExecutionStatus executionStatus) {

		List<StatusItem> statusItems = executionStatus.getStatusItems();
		// The first status item that carries an exception supplies the message; if none does, a
		// fixed localized text is used.
		for (StatusItem statusItem : statusItems) {
			Throwable e = statusItem.getException();
			if (e != null) {
				return e.getMessage();
			}
		}
		return org.talend.transform.dsql.map.editor.testrun.Messages
				.getMessage("DsqlTestRunView.testRunFailedDialogDetails");
	}

	private void showError(Exception e) {

		// Builds a dialog status whose top message skips a DsqlTestRunException wrapper: for a
		// wrapper around an IOException with message x, the top line is x and the children are x
		// followed by the stack trace.
		MultiStatus multiStatus = new MultiStatus("org.talend.transform.dsql.map.editor.testrun", Status.ERROR, getOverallMessage(e),
				e);
		// Add status and exception causes directly to the multistatus.
		reportCause(multiStatus, e.getCause());
		reportStackTrace(multiStatus, e);

		showError(multiStatus);
	}

	private void reportStackTrace(MultiStatus multiStatus, Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		IStatus status = new Status(Status.ERROR, "org.talend.transform.dsql.map.editor.testrun", sw.toString(), e);
		multiStatus.add(status);
	}

	/**
	 * Adds one child status for each level of the cause chain, starting with the given throwable.
	 */
	private void reportCause(MultiStatus multiStatus, Throwable e) {
		if (e == null) {
			return;
		}
		IStatus status = new Status(Status.ERROR, "org.talend.transform.dsql.map.editor.testrun", getMessage(e));
		multiStatus.add(status);
		if (e.getCause() != null) {
			reportCause(multiStatus, e.getCause());
		}
	}

	private String getOverallMessage(Throwable e) {
		if (e instanceof DsqlTestRunException && e.getCause() != null) {
			return getMessage(e.getCause());
		}
		return getMessage(e);
	}

	private String getMessage(Throwable e) {
		// Falls back to the class name when there is no message, so a NullPointerException without
		// text reads NullPointerException.
		return e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
	}

	private void showError(final IStatus status) {

		// The dialog opening is handed to ThreadUtils.runSyncOrAsync instead of being called
		// directly.
		ThreadUtils.runSyncOrAsync(new Runnable() {
			@Override
			public void run() {
				ErrorDialog.openError(
						// TODO: This may not be the correct shell.
						DsqlTestRunContext.this.editorPart.getSite().getShell(),
						org.talend.transform.dsql.map.editor.testrun.Messages
								.getMessage("DsqlTestRunView.testRunFailedDialogTitle"),
						org.talend.transform.dsql.map.editor.testrun.Messages
								.getMessage("DsqlTestRunView.testRunFailedDialogLabel"),
						status);
			}
		});
	}

	/**
	 * Drops the cached samples and the last result but leaves every listener registered.
	 */
	public void clear() {
		this.inputSampleFiles = null;
		this.lastResult = null;
	}

	/**
	 * Unregisters everything added by addInputSampleFilesChangeListener and drops the sample
	 * cache; lastResult is kept.
	 */
	public void dispose() {
		this.inputSampleFiles = null;
		if (this.structureChangedListener != null) {
			this.editorPart.getEditorApi().removeDsqlMapModelListener(this.structureChangedListener);
			this.structureChangedListener = null;
		}
		if (this.resourceListener != null) {
			Editor.getOrCreateEditor().getDependencyManager().removeResourceListener(this.resourceListener);
			this.resourceListener = null;
		}
		if (this.listeners != null) {
			this.listeners.clear();
			this.listeners = null;
		}
	}

	public void openAndExecute() {

		// Open Test View
		OpenDsqlTestRunViewAction openTestRunViewAction = new OpenDsqlTestRunViewAction(this.editorPart);
		if (openTestRunViewAction != null) {
			// Open and Activate
			openTestRunViewAction.run();

			IViewPart view = openTestRunViewAction.getActiveView();

			// The run is started through the view rather than through executeTestRun.
			if (view instanceof TestRunView) {
				TestRunView testRunView = (TestRunView) view;
				// Execute Test Run
				testRunView.executeTestRun();
			}
		}
	}

	@Override
	public boolean isMultiOutput() {
		// The answer is computed from the current map each time it is asked.
		return DSQLMapModelUtils.isMultiOutput(getDsqlMapEditorApi().getDsqlMap());
	}
}
