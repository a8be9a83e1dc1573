// Stand-in for the host product's execution status of editor jobs (imports, exports, conversions): collects status items that the host's editors can log and show
package com.valtano.transform.runtime;

import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.lib.MapExecutionStatusImpl;

/**
 * Its items are {@link StatusItemImpl}s; it belongs to no engine run, so it has no runtime API
 * engine and no execution context.
 */
public class ExecutionStatusImpl extends StandInExecutionStatus {

    public ExecutionStatusImpl(RuntimeEngineInternal runtime) {
        super(new MapExecutionStatusImpl() {
            @Override
            public StatusItem addItem(SeverityLevel severityLevel, int errorCode, Throwable e) {
                StatusItem item = new StatusItemImpl(severityLevel, errorCode, e);
                getStatusItems().add(item);
                item.setSequenceNumber(getStatusItems().size());
                return item;
            }

            @Override
            public StatusItem createStatusItem(SeverityLevel severityLevel, int errorCode) {
                return new StatusItemImpl(severityLevel, errorCode, null);
            }
        }, null, null);
    }
}
