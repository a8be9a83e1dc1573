package org.talend.transform.dsql.map.services.errors;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.runtime.common.CommonExecutionStatus;

public interface DsqlErrorUpdater {

    /** Called when a request was made to set error state on a given DSQLMapElem */
    public interface DsqlErrorListener {
        public void onErrorUpdated(DSQLMapElem mapElem);

        /** The warnings of the element's fragment were computed again. */
        public default void onWarningUpdated(DSQLMapElem mapElem) {
        }

        public void onParamExprErrorUpdated(String parmName);

        public void onNewExecutionStatus(CommonExecutionStatus executionStatus);
    }

    /**
     * No-op implementation of every callback, so a subclass overrides only the events it needs.
     */
    public static class DsqlErrorAdapter implements DsqlErrorListener {

        @Override
        public void onErrorUpdated(DSQLMapElem mapElem) {
        };

        @Override
        public void onParamExprErrorUpdated(String parmName) {
        }

        @Override
        public void onNewExecutionStatus(CommonExecutionStatus executionStatus) {
        }

    }

    public void addDsqlErrorListener(DsqlErrorListener dsqlErrorListener);

    public void removeDsqlErrorListener(DsqlErrorListener dsqlErrorListener);
}
