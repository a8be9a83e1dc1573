/*
 * Runs a DSQL map against sample input files as a scheduled background job and reports the outcome
 * to a listener. The constructor copies the sample list and creates one job executor that every
 * later execute call reuses. execute keys each sample by its input-side-prefixed element path and
 * bundles the map info provider, project, map, samples and properties into one run input. The job
 * callbacks then map each outcome onto the listener: exceptions become a DsqlTestRunException,
 * outputs without a result go to the output failure overload, and cancellations are dropped.
 */
package org.talend.transform.dsql.map.editor.testrun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.transform.dsql.map.dsqlgen.IDsqlMapInfoProvider;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.fragments.DsqlMapServicesInfoProvider;
import org.talend.transform.dsql.map.services.jobs.DsqlJobExecutor;
import org.talend.transform.testrun.sample.InputSampleFile;

public class DsqlTestRun {

    private DsqlMapServices dsqlMapServices;

    private List<InputSampleFile> sampleFiles = new ArrayList<InputSampleFile>();

    private final Map<String, Object> executionProperties;

    private DsqlTestRunJobExecutor executor;

    public DsqlTestRun(DsqlMapServices dsqlMapServices, List<InputSampleFile> sampleFiles,
            Map<String, Object> executionProperties) {
        this.dsqlMapServices = dsqlMapServices;
        // A null list keeps the empty default. A non-null list is copied, so later changes to the
        // caller's list do not reach later runs.
        if (sampleFiles != null) {
            this.sampleFiles = new ArrayList<>(sampleFiles);
        }
        this.executionProperties = executionProperties;

        // One executor per test run instance, shared by all calls to execute.
        this.executor = new DsqlTestRunJobExecutor();
    }

    /**
     * Schedules the test run of the DSQL map on the sample files
     *
     * The result is reported to the given listener
     *
     */
    public void execute(DsqlTestRunListener testRunListener) {
        Map<String, InputSampleFile> sampleFileMap = new HashMap<String, InputSampleFile>();
        for (InputSampleFile sampleFile : sampleFiles) {
            // If two samples resolve to the same prefixed path, the later one in the list replaces
            // the earlier one in the map.
            String key = DsqlTestRunUtils.prefixPath(sampleFile.getInputElemPath(), DSQLMap.Side.INPUT);
            sampleFileMap.put(key, sampleFile);
        }

        final DsqlTestRunInput input = new DsqlTestRunInput(getDsqlMapInfoProvider(),
                dsqlMapServices.getProject(), dsqlMapServices.getDsqlMap(), sampleFileMap, executionProperties);

        // The DSQL map object is passed as the job key, which the callbacks receive back as their
        // key argument.
        executor.schedule(input.getDsqlMap(), input,
                new DsqlJobExecutor.DsqlJobExecutorListener<DsqlTestRunInput, DsqlTestRunOutput, DsqlTestRunJobException>() {

                    @Override
                    public void onDsqlJobFailed(Object key, DsqlTestRunInput input, DsqlTestRunJobException e) {
                        // An existing DsqlTestRunException cause is forwarded unchanged. Any other
                        // cause is wrapped with the job exception's message.
                        DsqlTestRunException cause = e.getCause() instanceof DsqlTestRunException
                                ? (DsqlTestRunException) e.getCause()
                                : new DsqlTestRunException(e.getMessage(), e.getCause());
                        testRunListener.onTestRunFailed(cause);
                    }

                    @Override
                    public void onDsqlJobDone(Object key, DsqlTestRunOutput output) {
                        // A job that completes without a result still counts as a failure, but the
                        // listener receives the output rather than an exception.
                        if (output.hasResult()) {
                            testRunListener.onTestRunDone(output);
                        } else {
                            testRunListener.onTestRunFailed(output);
                        }
                    }

                    // Cancellation is swallowed, so a canceled run triggers neither the done nor
                    // the failed callback.
                    public void onDsqlJobCanceled(Object key) {
                    }
                });
    }

    /**
     * Called on every execute to build a fresh provider over the current services; subclasses can
     * override it.
     */
    protected IDsqlMapInfoProvider getDsqlMapInfoProvider() {
        return new DsqlMapServicesInfoProvider(dsqlMapServices);
    }

    /**
     * DSQL Map test run listener interface
     *
     */
    public interface DsqlTestRunListener {

        /**
         * Called when TestRun complete successfully
         *
         * @param output
         */
        public void onTestRunDone(DsqlTestRunOutput output);

        /**
         * Called when TestRun FAILED
         *
         * @param output
         */
        public void onTestRunFailed(DsqlTestRunOutput output);

        /**
         * Called when TestRun failed with an exception
         *
         * @param cause
         */
        public void onTestRunFailed(DsqlTestRunException cause);
    }
}
