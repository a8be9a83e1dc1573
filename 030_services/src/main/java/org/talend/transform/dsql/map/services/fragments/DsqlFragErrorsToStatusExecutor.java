/*
 * Runs the fragment-error-to-status conversion as a job through DsqlJobExecutor. createDsqlJob
 * wraps each Input in a job whose doRun builds an adapter for the input's map, reads the
 * status-size cap from the services' preferences, and returns the resulting ExecutionStatus inside
 * an Output. Every job created by one executor shares the services instance passed to its
 * constructor, and noSchedule is handed to the base executor unchanged.
 */
package org.talend.transform.dsql.map.services.fragments;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.jobs.DsqlJobExecutor;
import org.talend.transform.runtime.base.status.ExecutionStatus;

public class DsqlFragErrorsToStatusExecutor extends
        DsqlJobExecutor<DsqlFragErrorsToStatusExecutor.Input, DsqlFragErrorsToStatusExecutor.Output, DsqlFragErrorsToStatusException> {

    /**
     * Resolved once per class and used both as the job name and as the progress task name.
     */
    private static final String DSQL_FRAG_ERRORS_TO_STATUS_JOB_NAME = Messages
            .getMessage("DsqlFragments.fragErrorsToStatusJobName");
    private DsqlMapServices dsqlMapServices;

    private class DsqlFragErrorsToStatusJob extends DsqlJobExecutor<Input, Output, DsqlFragErrorsToStatusException>.DsqlJob {

        public DsqlFragErrorsToStatusJob(final Object key, final Input input) {
            super(DSQL_FRAG_ERRORS_TO_STATUS_JOB_NAME, key, input);
        }

        @Override
        protected Output doRun(Input input, ProgressMonitor monitor) {
            return fragErrorsToStatus(input, monitor);
        }

        protected Output fragErrorsToStatus(Input input, ProgressMonitor monitor) {
            // The number of errors is not known up front, so the task is started with an unknown
            // amount of work.
            monitor.beginTask(DSQL_FRAG_ERRORS_TO_STATUS_JOB_NAME, ProgressMonitor.UNKNOWN);
            try {
                DsqlFragErrorsToStatusAdapter adapter = new DsqlFragErrorsToStatusAdapter(input.getDSQLMap());
                // The preference is passed straight through; -1 lifts the cap in the adapter.
                int maxErrors = dsqlMapServices.getPreferences().getMaxExecutionStatusSize();
                return new Output(adapter.adapt(dsqlMapServices, maxErrors, monitor));
            } finally {
                // Called in finally so the monitor is closed even when adapt throws.
                monitor.done();
            }
        }

    }

    /**
     * Declared abstract although it has no abstract member, so callers must supply a subclass; it
     * only carries the map to report against.
     */
    public static abstract class Input {
        private final DSQLMap dsqlMap;

        public Input(final DSQLMap dsqlMap) {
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

    public DsqlFragErrorsToStatusExecutor(final DsqlMapServices dsqlMapServices) {
        // Defaults noSchedule to false.
        this(dsqlMapServices, false);
    }

    public DsqlFragErrorsToStatusExecutor(final DsqlMapServices dsqlMapServices, final boolean noSchedule) {
        super(noSchedule);
        this.dsqlMapServices = dsqlMapServices;
    }

    @Override
    protected DsqlFragErrorsToStatusJob createDsqlJob(final Object key, final Input input) {
        return new DsqlFragErrorsToStatusJob(key, input);
    }

}
