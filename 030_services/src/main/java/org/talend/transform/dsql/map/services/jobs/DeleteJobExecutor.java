/*
 * Deletes DSQL map elements as a keyed job run through DsqlJobExecutor. A DeleteJobInput carries
 * either one element or a list. The job walks each chosen element and recurses into its children,
 * with splits unrolled, calling the input's abstract delete hook on every element before its
 * descendants. The input subclass decides what deleting means, and the job returns an empty
 * output.
 */
package org.talend.transform.dsql.map.services.jobs;

import java.util.List;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class DeleteJobExecutor
        extends DsqlJobExecutor<DeleteJobExecutor.DeleteJobInput, DeleteJobExecutor.DeleteJobOutput, DsqlJobException> {

    private String jobName;

    public DeleteJobExecutor(String jobName) {
        this(jobName, false);
    }
    
    /**
     * With noSchedule true, the job runs synchronously inside schedule() on the caller's thread
     * instead of going through the job manager.
     */
    public DeleteJobExecutor(String jobName, boolean noSchedule) {
        super(noSchedule);
        this.jobName = jobName;
    }

    @Override
    protected DsqlJob createDsqlJob(Object key, DeleteJobInput input) {
        return new DeleteJob(key, input);
    }

    private class DeleteJob extends DsqlJob {

        public DeleteJob(Object key, DeleteJobInput input) {
            super(jobName, key, input);
        }

        @Override
        protected DeleteJobOutput doRun(DeleteJobInput input, ProgressMonitor monitor) {

            // A non-null list takes precedence, and the single element is then not deleted, even
            // when it is set.
            if (input.isMultiMapElements()) {
                List<DSQLMapElem> mapElements = input.getMapElements();
                for (DSQLMapElem mapElem : mapElements) {
                    delete(input, mapElem);
                }

            } else {
                DSQLMapElem mapElem = input.getMapElem();
                delete(input, mapElem);
            }

            return new DeleteJobOutput();
        }

        /**
         * Each parent is deleted before its children, and the recursion goes as deep as the
         * element tree.
         */
        protected void delete(DeleteJobInput input, DSQLMapElem mapElem) {
            input.delete(mapElem);
            if (DSQLMapModelUtils.hasChildren(mapElem)) {
                for (DSQLMapElem child : DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem)) {
                    delete(input, child);
                }
            }
        }
    }

    public static abstract class DeleteJobInput {

        private DSQLMapElem mapElem;
        private List<DSQLMapElem> mapElements;

        public DeleteJobInput(DSQLMapElem mapElem) {
            this.mapElem = mapElem;
        }

        public DeleteJobInput(DSQLMapElem mapElem, List<DSQLMapElem> mapElements) {
            this.mapElem = mapElem;
            this.mapElements = mapElements;
        }

        public DSQLMapElem getMapElem() {
            return mapElem;
        }

        /**
         * Any non-null list counts, including an empty one, in which case the job deletes nothing.
         */
        public boolean isMultiMapElements() {
            if (mapElements != null) {
                return true;
            } else {
                return false;
            }
        }

        public List<DSQLMapElem> getMapElements() {
            return mapElements;
        }

        protected abstract void delete(DSQLMapElem mapElem);
    }

    public static class DeleteJobOutput {
        // no output
    }

}
