/*
 * Runs mapping generation for one DSQLMapElem as a job of the base job executor. The executor
 * creates a DsqlMappingGenJob for each key and input it is given, and the job builds a
 * DsqlMappingGenerator from the shared DsqlMapServices, the input and the progress monitor, then
 * generates mappings starting at the input's element. The input is abstract and implements the
 * generator's listener interface, so callers provide the callbacks handed to the generator. The
 * output type carries no data.
 */
package org.talend.transform.dsql.map.services.mapping;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.jobs.DsqlJobExecutor;

public class DsqlMappingGenExecutor
        extends DsqlJobExecutor<DsqlMappingGenExecutor.DsqlMappingGenInput, DsqlMappingGenExecutor.DsqlMappingGenOutput, DsqlMappingJobException> {

    private class DsqlMappingGenJob extends DsqlJob {

        /**
         * DsqlMappingGenJob constructor comment.
         * 
         * @param key
         *            Object
         * @param input
         *            DsqlMappingGenInput
         */
        public DsqlMappingGenJob(Object key, DsqlMappingGenInput input) {
            // The job name comes from the message bundle, and the key identifies the job for the
            // base executor.
            super(DSQL_MAPPING_GEN_JOB_NAME, key, input, false);
        }

        @Override
        protected DsqlMappingGenOutput doRun(DsqlMappingGenInput input, ProgressMonitor monitor) {
            // A new generator is built on every run, so no generator state carries over between
            // jobs; the input doubles as the generator's listener.
            DsqlMappingGenerator mappingGenerator = new DsqlMappingGenerator(
                    DsqlMappingGenExecutor.this.dsqlMapServices, input, monitor);
            mappingGenerator.generate(input.getMapElem());
            // Empty result: the job returns no data of its own.
            return new DsqlMappingGenOutput();
        }

    }

    /**
     * Looked up once, when the class loads, and shared by every job.
     */
    private static final String DSQL_MAPPING_GEN_JOB_NAME = Messages.getMessage("DsqlMapping.genJobName"); //$NON-NLS-1$

    private DsqlMapServices dsqlMapServices;

    /**
     * DsqlMappingGenExecutor constructor comment.
     * 
     * @param dsqlMapServices
     *            DsqlMapServices
     */
    public DsqlMappingGenExecutor(DsqlMapServices dsqlMapServices) {
        // Defaults noSchedule to false.
        this(dsqlMapServices, false);
    }

    /**
     * DsqlMappingGenExecutor constructor comment.
     * 
     * @param dsqlMapServices
     *            DsqlMapServices
     * @param noSchedule
     *            boolean
     */
    public DsqlMappingGenExecutor(DsqlMapServices dsqlMapServices, boolean noSchedule) {
        // The noSchedule flag is handed to the base executor unchanged; this class does not read
        // it.
        super(noSchedule);
        this.dsqlMapServices = dsqlMapServices;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.talend.transform.dsql.map.services.jobs.DsqlJobExecutor#createDsqlJob(java.lang.Object,
     * java.lang.Object)
     */
    @Override
    protected DsqlJob createDsqlJob(Object key, DsqlMappingGenInput input) {
        // Hook called by the base executor to build the job for a given key and input.
        return new DsqlMappingGenJob(key, input);
    }

    /**
     * DsqlMappingGenInput class.
     * 
     * 
     */
    public static abstract class DsqlMappingGenInput implements DsqlMappingGenerator.DsqlMappingGeneratorListener {

        /**
         * Element that generation starts from, fixed at construction.
         */
        private DSQLMapElem mapElem;

        /**
         * DsqlMappingGenInput constructor comment.
         */
        public DsqlMappingGenInput(DSQLMapElem mapElem) {
            this.mapElem = mapElem;
        }

        public DSQLMapElem getMapElem() {
            return this.mapElem;
        }
    }

    /**
     * DsqlMappingGenOutput class.
     * 
     * 
     */
    public static class DsqlMappingGenOutput {

        /**
         * DsqlMappingGenOutput constructor comment.
         */
        public DsqlMappingGenOutput() {
            super();
        }

    }

}
