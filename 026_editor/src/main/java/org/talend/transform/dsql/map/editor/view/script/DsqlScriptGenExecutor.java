/*
 * Runs DSQL script generation as background jobs through the DsqlJobExecutor base class. Callers
 * pass a DsqlScriptGenInput holding a DSQLMap. The base class asks createDsqlJob for a job, whose
 * doRun calls the shared DsqlScriptGenerator and wraps the GeneratedScript in a
 * DsqlScriptGenOutput. Generator failures come back as DsqlScriptJobException. The one generator
 * is created in the constructor; clear and dispose reset it under the executor's lock before the
 * base class does its own cleanup.
 */
package org.talend.transform.dsql.map.editor.view.script;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenConfig;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenException;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenerator;
import org.talend.transform.dsql.map.dsqlgen.GeneratedScript;
import org.talend.transform.dsql.map.dsqlgen.IDsqlMapInfoProvider;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.services.jobs.DsqlJobExecutor;

public class DsqlScriptGenExecutor extends
        DsqlJobExecutor<DsqlScriptGenExecutor.DsqlScriptGenInput, DsqlScriptGenExecutor.DsqlScriptGenOutput, DsqlScriptJobException> {

    /**
     * Inner class, so every job uses the executor's single generator and its current map info
     * provider.
     */
    private class DsqlScriptGenJob extends DsqlJob {

        public DsqlScriptGenJob(Object key, DsqlScriptGenInput input) {
            super(DSQL_SCRIPT_GEN_JOB_NAME, key, input);
        }

        @Override
        protected DsqlScriptGenOutput doRun(DsqlScriptGenInput input, ProgressMonitor monitor)
                throws DsqlScriptJobException {

            // Generation is reported as one unit of work.
            monitor.beginTask(DSQL_SCRIPT_GEN_JOB_NAME, 1);

            GeneratedScript generatedScript = null;
            try {
                generatedScript = dsqlScriptGenerator.generate(input.getDSQLMap(), true, monitor);
            } catch (DsqlScriptGenException e) {
                // Converts the generator's exception to the executor's job exception type, keeping
                // the message and the cause.
                throw new DsqlScriptJobException(e.getMessage(), e);
            } finally {
                // Ends the monitor task on both success and failure.
                monitor.done();
            }
            return new DsqlScriptGenOutput(generatedScript);
        }
    }

    /**
     * Immutable holder for the map a job generates from.
     */
    public static class DsqlScriptGenInput {

        private DSQLMap dsqlMap;

        public DsqlScriptGenInput(DSQLMap dsqlMap) {
            this.dsqlMap = dsqlMap;
        }

        public DSQLMap getDSQLMap() {
            return dsqlMap;
        }
    }

    /**
     * Holder for the script produced by a successful job.
     */
    public static class DsqlScriptGenOutput {

        private GeneratedScript generatedScript;

        public DsqlScriptGenOutput(GeneratedScript generatedScript) {
            this.generatedScript = generatedScript;
        }

        public GeneratedScript getGeneratedScript() {
            return generatedScript;
        }
    }

    private static final String DSQL_SCRIPT_GEN_JOB_NAME = Messages.getMessage("DsqlScript.genJobName");

    private DsqlScriptGenerator dsqlScriptGenerator;

    public DsqlScriptGenExecutor(DsqlScriptGenConfig scriptGenConfig) {
        // Defaults noSchedule to false.
        this(scriptGenConfig, false);
    }

    public DsqlScriptGenExecutor(DsqlScriptGenConfig scriptGenConfig, boolean noSchedule) {
        super(noSchedule);
        dsqlScriptGenerator = new DsqlScriptGenerator(scriptGenConfig);
    }

    /**
     * Sets the IDsqlMapInfoProvider used by the script generator.
     * 
     * @param mapInfoProvider the IDsqlMapInfoProvider if available
     */
    public void setDsqlMapInfoProvider(IDsqlMapInfoProvider mapInfoProvider) {
        // Changes the shared generator, so the new provider applies to jobs that run after this
        // call.
        dsqlScriptGenerator.setDsqlMapInfoProvider(mapInfoProvider);
    }

    @Override
    protected DsqlJob createDsqlJob(Object key, DsqlScriptGenInput input) {
        return new DsqlScriptGenJob(key, input);
    }

    @Override
    public synchronized void clear() {
        // Reset the script generator
        dsqlScriptGenerator.reset();
        super.clear();
    }

    @Override
    public synchronized void dispose() {
        // Reset the script generator
        dsqlScriptGenerator.reset();
        super.dispose();
    }
}
