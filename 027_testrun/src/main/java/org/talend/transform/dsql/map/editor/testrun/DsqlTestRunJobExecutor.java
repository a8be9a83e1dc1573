/*
 * Runs a DSQL map test run as a job. The overridden factory method wraps each input in an inner
 * job, whose doRun creates a DsqlTestRunner, runs it against the input's project with the given
 * progress monitor and returns the runner's output.
 */
package org.talend.transform.dsql.map.editor.testrun;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.services.jobs.DsqlJobExecutor;

public class DsqlTestRunJobExecutor extends DsqlJobExecutor<DsqlTestRunInput, DsqlTestRunOutput,DsqlTestRunJobException>{

    private static final String DSQL_TEST_RUN_JOB_NAME = "DSQL Test Run Job";

    private class DsqlTestRunJob extends DsqlJob {

        public DsqlTestRunJob(Object key, DsqlTestRunInput input) {
            super(DSQL_TEST_RUN_JOB_NAME, key, input);
        }

        @Override
        protected DsqlTestRunOutput doRun(DsqlTestRunInput input,
            ProgressMonitor progressMonitor) {

            DsqlTestRunner runner = new DsqlTestRunner(input);
            try {
                runner.run(input.getProject(), progressMonitor);
                return runner.getOutput();
            } catch (Exception e) {
                throw new DsqlTestRunJobException(e.getMessage(),e);
            }
        }

    }

    /**
     * Defaults noSchedule to false.
     */
    public DsqlTestRunJobExecutor() {
		this(false);
	}

	public DsqlTestRunJobExecutor(boolean noSchedule) {
		super(noSchedule);
    }

    @Override
    protected DsqlJob createDsqlJob(Object key, DsqlTestRunInput input) {
        return new DsqlTestRunJob(key, input);
    }

}
