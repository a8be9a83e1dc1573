/*
 * Declares how editor parts subscribe to error updates: a listener is told about a map element
 * whose errors changed and about a new execution status.
 */
package org.talend.transform.dsql.map.editor.utils;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.runtime.common.CommonExecutionStatus;

public interface DsqlErrorUpdater {

    public interface DsqlErrorListener {

        public void onErrorUpdated(DSQLMapElem modifiedMapElem);

        public void onNewExecutionStatus(CommonExecutionStatus executionStatus);

    }

    /**
     * Implements both callbacks as no-ops, so a listener can override only the one it needs.
     */
    public class DsqlErrorAdapter implements DsqlErrorListener {

        @Override
        public void onErrorUpdated(DSQLMapElem modifiedMapElem) {
        }

        @Override
        public void onNewExecutionStatus(CommonExecutionStatus executionStatus) {
        }

    }

    void addDsqlErrorListener(DsqlErrorListener listener);

    void removeDsqlErrorListener(DsqlErrorListener listener);

}
