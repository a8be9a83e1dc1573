/*
 * Runs map context generation as a background job through the DsqlJobExecutor base. createDsqlJob
 * wraps each keyed input in a job. The job builds a DsqlMapContextGenerator from the API's DSQL
 * fragments, with the input acting as the generator's listener, and generates the context for the
 * input's map element under its parent context. Generation failures are rethrown as
 * DsqlMapContextJobException tied to the failing element. Callers subclass the abstract input to
 * receive listener callbacks, and the empty output only signals completion.
 */
package org.talend.transform.dsql.map.editor.context;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.jobs.DsqlJobExecutor;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Execute DSQL MAP context generation
 */
public class DsqlMapContextGenExecutor extends DsqlJobExecutor<DsqlMapContextGenExecutor.DsqlMapContextGenInput,
		DsqlMapContextGenExecutor.DsqlMapContextGenOutput,
		DsqlMapContextJobException> {

	/**
	 * Job name
	 */
	private static final String DSQL_MAP_CONTEXT_GEN_JOB_NAME = Messages.getMessage("DsqlMapContext.genJobName");

	/**
	 * Executor with scheduling enabled.
	 */
	public DsqlMapContextGenExecutor() {
		// Passes false for noSchedule, so jobs from this constructor use scheduling.
		this(false);
	}

	public DsqlMapContextGenExecutor(boolean noSchedule) {
		super(noSchedule);
	}

	@Override
	protected DsqlJobExecutor<DsqlMapContextGenInput,
			DsqlMapContextGenOutput,
			DsqlMapContextJobException>.DsqlJob createDsqlJob(Object key, DsqlMapContextGenInput input) {
		return new DsqlMapContextGenJob(key, input);
	}

	/**
	 * DSQL map context generation Job
	 */
	private class DsqlMapContextGenJob extends DsqlJobExecutor<DsqlMapContextGenInput,
			DsqlMapContextGenOutput,
			DsqlMapContextJobException>.DsqlJob {

		/**
		 * Job constructor.
		 */
		public DsqlMapContextGenJob(Object key, DsqlMapContextGenInput input) {
			super(DSQL_MAP_CONTEXT_GEN_JOB_NAME, key, input);
		}

		@Override
		protected DsqlMapContextGenOutput doRun(DsqlMapContextGenInput input, ProgressMonitor monitor) {
			// The input itself is passed as the listener, so generator callbacks reach the
			// caller's subclass of the input.
			DsqlMapContextGenerator generator = new DsqlMapContextGenerator(
					input.getDsqlMapApi().getDsqlFragments(),
					input);
			try {
				generator.generateContext(input.getMapElem(), input.getParentContext());
			} catch (DsqlMapContextException e) {
				// The element recorded in the exception is preferred; when the generator did not
				// record one, the error is attributed to the job's own root element.
				DSQLMapElem mapElem = e.hasMapElem() ? e.getMapElem() : input.getMapElem();
				throw new DsqlMapContextJobException(mapElem, e.getMessage(), e);
			}
			// The output carries no data.
			return new DsqlMapContextGenOutput(); 
		}
	}

	/**
	 * Input of the DsqlGen job.
	 */
	public static abstract class DsqlMapContextGenInput implements DsqlMapContextGenerator.DsqlMapContextGenListener {

		/**
		 * DsqlMap API with the semantic expression fragments
		 */
		private DsqlMapApi dsqlMapApi;

		/**
		 * The map element for which to generate context
		 */
		private DSQLMapElem mapElem;

		/**
		 * The parent context of the parent model element
		 */
		private InputDsqlMapContext parentContext;

		public DsqlMapContextGenInput(DsqlMapApi dsqlMapApi, DSQLMapElem mapElem, InputDsqlMapContext parentContext) {
			this.dsqlMapApi = dsqlMapApi;
			this.mapElem = mapElem;
			this.parentContext = parentContext;
		}

		public DsqlMapApi getDsqlMapApi() {
			return this.dsqlMapApi;
		}

		public DSQLMapElem getMapElem() {
			return this.mapElem;
		}

		public InputDsqlMapContext getParentContext() {
			return this.parentContext;
		}
	}

	/**
	 * Output of the DsqlGen job
	 */
	public static class DsqlMapContextGenOutput {
		
	}

}
