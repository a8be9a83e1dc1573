// Stand-in for the host product's status item: the project's status item, with the code names the host's editors print
package com.valtano.transform.runtime;

import org.talend.transform.runtime.common.ExecutionStatusReport;
import org.talend.transform.runtime.common.SeverityLevel;

public class StatusItemImpl extends org.talend.transform.runtime.lib.StatusItemImpl {

    public StatusItemImpl(SeverityLevel severity, int errorCode, Throwable exception) {
        super(severity, errorCode, exception);
    }

    public static String codeToString(int code) {
        return ExecutionStatusReport.codeToString(code);
    }
}
