/*
 * Runs DsqlFragErrorsToStatusAdapter as a DsqlJob through the DsqlJobExecutor base class.
 * createDsqlJob supplies the job, doRun passes the caller's Input to fragErrorsToStatus, and the
 * ExecutionStatus comes back wrapped in an Output. The size cap is read from the DsqlMapApi
 * preferences on each run, so a preference change takes effect on the next job.
 */
package org.talend.transform.dsql.map.editor.fragments;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.jobs.DsqlJobExecutor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.runtime.base.status.ExecutionStatus;

public class DsqlFragErrorsToStatusExecutor extends DsqlJobExecutor<DsqlFragErrorsToStatusExecutor.Input, DsqlFragErrorsToStatusExecutor.Output, DsqlFragErrorsToStatusException> {
	
	private class DsqlFragErrorsToStatusJob extends DsqlJob {
		
		public DsqlFragErrorsToStatusJob(Object key, Input input) {
			super(DsqlFragErrorsToStatusExecutor.DSQL_FRAG_ERRORS_TO_STATUS_JOB_NAME, key, input);
		}

		@Override
		protected Output doRun(Input input, ProgressMonitor monitor) {
			return fragErrorsToStatus(input, monitor);
		}

		/**
		 * The task is started with unknown length because the adapter reports no work units.
		 * done() sits in finally, so the monitor is closed even when the adapter throws.
		 */
		protected Output fragErrorsToStatus(Input input, ProgressMonitor monitor) {
			monitor.beginTask(DsqlFragErrorsToStatusExecutor.DSQL_FRAG_ERRORS_TO_STATUS_JOB_NAME, ProgressMonitor.UNKNOWN);
			try {
				DsqlFragErrorsToStatusAdapter adapter = new DsqlFragErrorsToStatusAdapter(input.getDSQLMap());
				// This value reaches the adapter unchanged, and -1 there means no cap.
				int maxErrors = dsqlMapApi.getPreferences().getMaxExecutionStatusSize();
				return new Output(adapter.adapt(dsqlMapApi, maxErrors, monitor));
			} finally {
				monitor.done();
			}		
		}

	}
	
	/**
	 * Subclasses only need to supply the DSQLMap. Its name is used in the node references of the
	 * generated status items.
	 */
	public static abstract class Input {
		
		private final DSQLMap dsqlMap;
		
		public Input(DSQLMap dsqlMap) {
			this.dsqlMap = dsqlMap;
		}
	
		public DSQLMap getDSQLMap() {
			return dsqlMap;
		}
	
	}
	
	public static class Output {
		
		private final ExecutionStatus executionStatus;
	
		public Output(ExecutionStatus executionStatus) {
			this.executionStatus = executionStatus;
		}
		
		public ExecutionStatus getExecutionStatus() {
			return executionStatus;
		}
	
	}
	
	private static final String DSQL_FRAG_ERRORS_TO_STATUS_JOB_NAME = Messages.getMessage("DsqlFragments.fragErrorsToStatusJobName"); //$NON-NLS-1$

	private DsqlMapApi dsqlMapApi;

	public DsqlFragErrorsToStatusExecutor(DsqlMapApi dsqlMapApi) {
		this(dsqlMapApi, false);
	}

	/**
	 * The noSchedule flag is passed straight to the base executor. This class does not read it
	 * itself.
	 */
	public DsqlFragErrorsToStatusExecutor(DsqlMapApi dsqlMapApi, boolean noSchedule) {
		super(noSchedule);
		this.dsqlMapApi = dsqlMapApi;
	}

	@Override
	protected DsqlFragErrorsToStatusJob createDsqlJob(Object key, Input input) {
		return new DsqlFragErrorsToStatusJob(key, input);
	}

}
