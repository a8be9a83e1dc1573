/*
 * Runs mapping generation for one DSQL map element as a job through the generic DsqlJobExecutor.
 * createDsqlJob wraps a key and an input in a job whose doRun builds a DsqlMappingGenerator from
 * the shared map API, the input and the progress monitor, then generates from the input's element.
 * The input is also the generator's listener, so results reach the caller through its callbacks,
 * while the returned output carries nothing.
 */
package org.talend.transform.dsql.map.editor.mapping;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.jobs.DsqlJobExecutor;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlMappingGenExecutor
        extends
        DsqlJobExecutor<DsqlMappingGenExecutor.DsqlMappingGenInput, DsqlMappingGenExecutor.DsqlMappingGenOutput, DsqlMappingJobException> {

    private class DsqlMappingGenJob
            extends DsqlJob {

        public DsqlMappingGenJob(final Object key, final DsqlMappingGenInput input) {
            super(DSQL_MAPPING_GEN_JOB_NAME, key, input);
        }

        @Override
        protected DsqlMappingGenOutput doRun(final DsqlMappingGenInput input, final ProgressMonitor monitor) {
            DsqlMappingGenerator mappingGenerator = new DsqlMappingGenerator(dsqlMapApi, input, monitor);
            mappingGenerator.generate(input.getMapElem());
            return new DsqlMappingGenOutput();
        }

    }

    /**
     * Resolved once from the message bundle when the class loads, and shared as the name of every
     * job this executor creates.
     */
    private final static String DSQL_MAPPING_GEN_JOB_NAME = Messages.getMessage("DsqlMapping.genJobName"); //$NON-NLS-1$

    private DsqlMapApi dsqlMapApi;

    public DsqlMappingGenExecutor(final DsqlMapApi dsqlMapApi) {
        this(dsqlMapApi, false);
    }

    public DsqlMappingGenExecutor(final DsqlMapApi dsqlMapApi, final boolean noSchedule) {
        super(noSchedule);
        this.dsqlMapApi = dsqlMapApi;
    }

    /**
     * Creates a job.
     * 
     * @param key the key of the job
     * @return the created job
     */
    @Override
    protected DsqlJob createDsqlJob(final Object key, final DsqlMappingGenInput input) {
        return new DsqlMappingGenJob(key, input);
    }

    /**
     * Abstract so that each caller supplies the generator listener callbacks together with the
     * element to generate from.
     */
    public static abstract class DsqlMappingGenInput implements DsqlMappingGenerator.DsqlMappingGeneratorListener {

        private DSQLMapElem mapElem;

        public DsqlMappingGenInput(DSQLMapElem mapElem) {
            this.mapElem = mapElem;
        }

        public DSQLMapElem getMapElem() {
            return mapElem;
        }

    }

    public static class DsqlMappingGenOutput {

    }

}
