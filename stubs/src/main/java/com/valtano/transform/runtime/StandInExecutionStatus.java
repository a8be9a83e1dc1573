// Stand-in for the host product's execution status: the status the project's map executor reports, seen through the runtime API.
package com.valtano.transform.runtime;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.talend.transform.runtime.api.MapExecutionContext;
import org.talend.transform.runtime.api.RuntimeEngine;
import org.talend.transform.runtime.api.Section;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

public class StandInExecutionStatus implements ExecutionStatusInternal {

    private final MapExecutionStatus _status;

    private final RuntimeEngine _runtime;

    private final MapExecutionContext _context;

    public StandInExecutionStatus(MapExecutionStatus status, RuntimeEngine runtime, MapExecutionContext context) {
        _status = status;
        _runtime = runtime;
        _context = context;
    }

    @Override
    public StatusItem addItem(SeverityLevel severityLevel, int errorCode) {
        return _status.addItem(severityLevel, errorCode);
    }

    @Override
    public StatusItem addItem(SeverityLevel severityLevel, int errorCode, Throwable e) {
        return _status.addItem(severityLevel, errorCode, e);
    }

    @Override
    public StatusItem createStatusItem(SeverityLevel severityLevel, int errorCode) {
        return _status.createStatusItem(severityLevel, errorCode);
    }

    @Override
    public SeverityLevel getHighestSeverityLevel() {
        return _status.getHighestSeverityLevel();
    }

    @Override
    public List<StatusItem> getStatusItems() {
        return _status.getStatusItems();
    }

    @Override
    public boolean isOK() {
        return _status.isOK();
    }

    @Override
    public void exportToXml(Writer writer) throws IOException {
        _status.exportToXml(writer);
    }

    @Override
    public boolean isWarn() {
        return getHighestSeverityLevel() == SeverityLevel.WARN;
    }

    @Override
    public RuntimeEngine getRuntime() {
        return _runtime;
    }

    @Override
    public MapExecutionContext getMapExecutionContext() {
        return _context;
    }

    @Override
    public List<StatusItem> getNonInfoItems() {
        List<StatusItem> items = new ArrayList<>();
        for (StatusItem item : getStatusItems()) {
            if (item.getSeverityLevel().isGreaterThan(SeverityLevel.INFO)) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public StatusItem getItem(int i) {
        return getStatusItems().get(i);
    }

    @Override
    public StatusItem getFirstNonInfo() {
        int i = getFirstNonInfoIndex();
        return i < 0 ? null : getItem(i);
    }

    @Override
    public int getFirstNonInfoIndex() {
        List<StatusItem> items = getStatusItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getSeverityLevel().isGreaterThan(SeverityLevel.INFO)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public StatusItem addItem(int severity, int errorCode, Throwable t) {
        return addItem(SeverityLevel.toSeverityLevel(severity), errorCode, t);
    }

    @Override
    public StatusItem addItem(int severity, int errorCode) {
        return addItem(SeverityLevel.toSeverityLevel(severity), errorCode);
    }

    @Override
    public Section getSection() {
        return null;
    }

    @Override
    public int getOverallSeverity() {
        return _status.getOverallSeverity();
    }

    @Override
    public String toString() {
        return _status.toString();
    }
}
