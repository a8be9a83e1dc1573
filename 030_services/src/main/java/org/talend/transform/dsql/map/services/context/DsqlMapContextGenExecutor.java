/*
 * Runs context generation for one map element as a job through the shared job executor. The input
 * bundles the services, the element and its parent input context, and it also serves as the
 * generator's listener. Each job builds a generator from that input, generates the element's
 * context under the given parent and returns an empty output. A context failure is rethrown as a
 * job exception tied to the element that failed.
 */
package org.talend.transform.dsql.map.services.context;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.jobs.DsqlJobExecutor;

public class DsqlMapContextGenExecutor extends DsqlJobExecutor<DsqlMapContextGenExecutor.DsqlMapContextGenInput, DsqlMapContextGenExecutor.DsqlMapContextGenOutput, DsqlMapContextJobException> {

    private class DsqlMapContextGenJob extends DsqlJob {

        public DsqlMapContextGenJob(Object key, DsqlMapContextGenInput input) {
            super(DSQL_MAP_CONTEXT_GEN_JOB_NAME, key, input, false);
        }

        @Override
        protected DsqlMapContextGenOutput doRun(DsqlMapContextGenInput input, ProgressMonitor monitor) {
            // A new generator is created for each run, so no generator state carries over between
            // jobs.
            DsqlMapContextGenerator generator = new DsqlMapContextGenerator(input.getDsqlMapServices(), input);
            try {
                generator.generateContext(input.getMapElem(), input.getParentContext());
            } catch (DsqlMapContextException e) {
                // Prefer the element recorded in the exception; if none was attached, blame the
                // element this job was asked to generate.
                DSQLMapElem mapElem = e.hasMapElem() ? e.getMapElem() : input.getMapElem();
                throw new DsqlMapContextJobException(mapElem, e.getMessage(), e);
            }

            return new DsqlMapContextGenOutput();
        }
    }

    /**
     * Looked up once when the class loads and shared by every job this executor creates.
     */
    private final static String DSQL_MAP_CONTEXT_GEN_JOB_NAME = Messages.getMessage("DsqlMapContext.genJobName");

    public DsqlMapContextGenExecutor() {
        this(false);
    }

    public DsqlMapContextGenExecutor(boolean noSchedule) {
        super(noSchedule);
    }

    @Override
    protected DsqlJob createDsqlJob(Object key, DsqlMapContextGenInput input) {
        return new DsqlMapContextGenJob(key, input);
    }

    /**
     * Abstract because callers must supply the generator listener callbacks; doRun hands this same
     * object to the generator as its listener.
     */
    public static abstract class DsqlMapContextGenInput implements DsqlMapContextGenerator.DsqlMapContextGenListener {

        private DsqlMapServices dsqlMapServices;

        private DSQLMapElem mapElem;
        
        private InputDsqlMapContext parentContext;

        public DsqlMapContextGenInput(DsqlMapServices dsqlMapServices, DSQLMapElem mapElem, InputDsqlMapContext parentContext) {
            this.dsqlMapServices = dsqlMapServices;
            this.mapElem = mapElem;
            this.parentContext = parentContext;
        }

        public DsqlMapServices getDsqlMapServices() {
            return dsqlMapServices;
        }

        public DSQLMapElem getMapElem() {
            return mapElem;
        }
        
        public InputDsqlMapContext getParentContext() {
            return parentContext;
        }
    }

    public static class DsqlMapContextGenOutput {

        public DsqlMapContextGenOutput() {
        }

    }
}
