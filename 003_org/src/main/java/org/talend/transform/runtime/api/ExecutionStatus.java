/*
 * Status of a map run, held as severity-ranked items, joining map-execution status and
 * structure-conversion status.
 */
package org.talend.transform.runtime.api;

import java.util.List;

import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.common.StructConversionStatus;

public interface ExecutionStatus
    extends MapExecutionStatus, StructConversionStatus
{
    /**
     * The nonzero codes are powers of two and rise with severity.
     */
    public static final int STATUS_OK = 0;

    public static final int STATUS_INFO = 1;

    public static final int STATUS_WARN = 2;

    public static final int STATUS_ERROR = 4;

    /**
     * A run whose overall severity reaches 64 throws in MapExecutorImpl under its default
     * exception threshold.
     */
    public static final int STATUS_FATAL = 64;

    boolean isWarn();

    RuntimeEngine getRuntime();

    MapExecutionContext getMapExecutionContext();

    List<StatusItem> getNonInfoItems();

    StatusItem getItem( int i );

    StatusItem getFirstNonInfo();

    int getFirstNonInfoIndex();

    StatusItem addItem( int status, int errorCode, Throwable t );

    StatusItem addItem( int severity, int errorCode );

    Section getSection();

    int getOverallSeverity();
}
