/*
 * Builds the field list and the per-node value frequencies for a configuration on a background
 * thread, and shares one runner across callers. Callers first call setup, which resets every
 * result, then start work with run() or, under a progress dialog, with run(IProgressMonitor). The
 * worker thread writes fields, frequencies and runStatus into the shared instance, and callers
 * read them back through the getters once the thread has ended. Results are handed out only to the
 * caller whose configuration was passed to the last setup.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

import com.valtano.transform.struct.ElemNode;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.model.SignatureUtil;
import org.talend.transform.components.spark.common.model.fields.Fields;

public class FieldsBuilderRunner implements IRunnableWithProgress {

	IConfiguration				  config;
	Fields						  fields;
	Map<ElemNode, Map<String, Integer>> frequencies;
	IStatus						runStatus;
	private Thread				 thread;
	ICompletionListener			completionListener;
	IProgressMonitor			   monitor;

	/**
	 * Created lazily on the first getInstance call, so every caller works on the same state.
	 */
	private static FieldsBuilderRunner INSTANCE;

	private FieldsBuilderRunner() {
	}

	public static FieldsBuilderRunner getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FieldsBuilderRunner();
		}
		return INSTANCE;
	}
	
	/**
	 * Clears everything from an earlier run, including the thread, so that run() will start a
	 * fresh worker for the new configuration.
	 */
	public FieldsBuilderRunner setup(IConfiguration pConfig) {
		config = pConfig;
		fields = null;
		frequencies = null;
		runStatus = null;
		thread = null;
		completionListener = null;
		monitor = null;
		return INSTANCE;
	}

	public FieldsBuilderRunner setup(IConfiguration pConfig, ICompletionListener pListener) {
		setup(pConfig);
		this.completionListener = pListener;
		return INSTANCE;
	}

	/**
	 * A null result means the worker is still alive and not interrupted; a null after the thread
	 * has ended means no status was ever set.
	 */
	public IStatus getRunStatus() {
		if (thread != null && thread.isAlive() && !thread.isInterrupted()) {
			return null;
		}
		return runStatus;
	}

	/**
	 * Compared by identity, so an equal but different configuration object gets null.
	 */
	public Fields getFieldsResults(IConfiguration pConfig) {
		if (this.config == pConfig) {
			return fields;
		}
		return null;
	}

	public Map<ElemNode, Map<String, Integer>> getFrequenciesResults(IConfiguration pConfig) {
		if (this.config == pConfig) {
			return frequencies;
		}
		return null;
	}

	/**
	 * Starts a new thread to generate the fields list if no thread exists yet or the previous one was interrupted.
	 * 
	 * Returns false if no configuration is set, or if another thread is still alive. In that case, the
	 * previous result is returned by getFieldsResults.
	 * 
	 * @return
	 */
	public boolean run() {
		// setup has not been called, so there is nothing to build.
		if (config == null) {
			return false;
		}

		// if a thread already exists and is still running, return false.
		if (thread != null && !thread.isInterrupted()) {
			if (thread.isAlive()) {
				return false;
			}
		} else {
			// Reached only when no thread exists yet or the old one was interrupted; an
			// uninterrupted thread that has already finished falls through and returns true
			// without starting new work.
			this.doRun();
		}
		return true;
	}

	private void doRun() {
		thread = new Thread() {
			@Override
			public void run() {
				// The monitor is null when work was started through run() with no progress dialog.
				if (monitor != null)
					monitor.subTask(Messages.FieldsBuilderRunner_FieldsTask);
				// The fields are stored in the configuration before the interrupt check, so a
				// cancelled run still leaves them there.
				fields = FieldsSignatureUtil.buildFields(config);
				config.setFields(fields);

				if (isInterrupted()) {
					return;
				}

				if (fields == null || fields.getFields().isEmpty()) {
					runStatus = new Status(Status.ERROR, "org.talend.transform.components.spark", Messages.FieldsTableComposite_invalidStruct);
					// Returns without calling the completion listener, so listeners hear only
					// about runs that reach the frequency step.
					return;
				}
				if (monitor != null) {
					// Counts the first of the two work units declared in beginTask.
					monitor.worked(1);
					monitor.subTask(Messages.FieldsBuilderRunner_frequenciesTask);
				}
				frequencies = FieldsSignatureUtil.getFrequencies(config);
				if (isInterrupted()) {
					return;
				}

				if ((frequencies == null) || (frequencies.isEmpty())) {
					runStatus = new Status(Status.ERROR, "org.talend.transform.components.spark", Messages.FieldsBuilderRunner_frequenciesErr);
				} else {
					runStatus = Status.OK_STATUS;
				}
				if (completionListener != null) {
					completionListener.handleRunnerCompletion(runStatus);
				}
			}
		};
		thread.start();
	}

	@Override
	public void run(IProgressMonitor pMonitor) throws InvocationTargetException, InterruptedException {
		this.monitor = pMonitor;
		// Only the task label differs for large files; both branches declare two work units.
		if (SignatureUtil.fileExceedsAcceptableLimit(config)) {
			monitor.beginTask(Messages.FieldStatisticsRunner_bigFileStatus, 2);
		} else {
			monitor.beginTask(Messages.FieldsBuilderRunner_beginTask, 2);
		}
		doRun();
		// Polls for cancellation until the worker ends; this method returns only after the thread
		// has died or has been interrupted.
		while (thread.isAlive()) {
			if (monitor.isCanceled()) {
				thread.interrupt();
				runStatus = new Status(Status.ERROR, "org.talend.transform.components.spark", Messages.FieldsBuilderRunner_cancelledTask);
				break;
			}
		}
		monitor.done();
	}
}
