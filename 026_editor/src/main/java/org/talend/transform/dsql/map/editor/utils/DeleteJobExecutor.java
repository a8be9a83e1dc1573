/*
 * Runs the deletion of DSQL map elements as jobs. createDsqlJob wraps a key and a DeleteJobInput
 * in a DeleteJob, and its doRun deletes either the input's element list or its single element,
 * each together with all its descendants. The actual removal is left to the concrete
 * DeleteJobInput through its abstract delete method, called once per visited element, the parent
 * before its children. The returned DeleteJobOutput carries no data.
 */
package org.talend.transform.dsql.map.editor.utils;

import java.util.List;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class DeleteJobExecutor
        extends DsqlJobExecutor<DeleteJobExecutor.DeleteJobInput, DeleteJobExecutor.DeleteJobOutput, DsqlJobException> {

    private class DeleteJob extends DsqlJobExecutor<DeleteJobExecutor.DeleteJobInput, DeleteJobExecutor.DeleteJobOutput, DsqlJobException>.DsqlJob {

        public DeleteJob(Object key, DeleteJobInput input) {
            // jobName is read from the enclosing executor instance when the job is created.
            super(jobName, key, input);
        }

        @Override
        protected DeleteJobOutput doRun(DeleteJobInput input, ProgressMonitor monitor) {
            // Delete every given element together with its children
            if (input.isMultiMapElements()) {
                List<DSQLMapElem> mapElements = input.getMapElements();
                for (DSQLMapElem mapElem : mapElements) {
                    // When a list is present, the single mapElem is not deleted by this branch
                    // unless it also appears in the list.
                    delete(input, mapElem);
                }
            } else {
                DSQLMapElem mapElem = input.getMapElem();
                delete(input, mapElem);
            }
            return new DeleteJobOutput();
        }

        /**
         * Recursive pre-order walk: the element is handed to input.delete first, then each child
         * from getChildrenWithUnrolledSplits is walked the same way, so the recursion is as deep
         * as the element tree.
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

    private String jobName;

    public DeleteJobExecutor(String jobName) {
        this.jobName = jobName;
    }

    @Override
    protected DsqlJob createDsqlJob(Object key, DeleteJobInput input) {
        return new DeleteJob(key, input);
    }

    public abstract static class DeleteJobInput {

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

        public boolean isMultiMapElements() {
            // Any non-null list selects the multi-element path, even an empty one, in which case
            // doRun deletes nothing.
            if (mapElements != null) {
                return true;
            }
            return false;
        }

        public List<DSQLMapElem> getMapElements() {
            return mapElements;
        }

        protected abstract void delete(DSQLMapElem obj);

    }

    public static class DeleteJobOutput {
    }

}
