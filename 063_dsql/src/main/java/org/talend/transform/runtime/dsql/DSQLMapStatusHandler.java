/*
 * Converts diagnostics from the DSQL interpreter and the SAX adaptors into items of a
 * MapExecutionStatus for one map location. Each item gets a severity and a number, and optionally
 * the throwable, a description message and a node that points to the map resource and a dotted
 * element path.
 */
package org.talend.transform.runtime.dsql;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.mql.interpreter.MqlExecutionStatus;
import org.talend.maplang.mql.interpreter.MqlStatusItem;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.ModelType;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

public class DSQLMapStatusHandler {
    private final MapLocation _mapLocation;
    private final MapExecutionStatus _mapExecutionStatus;

    public DSQLMapStatusHandler(MapLocation mapLocation, MapExecutionStatus mapExecutionStatus) {
        _mapLocation = mapLocation;
        _mapExecutionStatus = mapExecutionStatus;
    }

    public void setStatus(MqlExecutionStatus dsqlExecutionStatus) {
        // A null item list records nothing.
        if (dsqlExecutionStatus.getStatusItems() == null) {
            return;
        }
        dsqlExecutionStatus.getStatusItems().forEach(this::addStatusItem);
    }

    /**
     * Every interpreter item is recorded under number 328 with its severity mapped. When the item
     * has a range, a description with the line and column where that range begins is added.
     */
    private void addStatusItem(MqlStatusItem dsqlStatusItem) {
        SeverityLevel sl = toSeverityLevel(dsqlStatusItem.getSeverityLevel());
        StatusItem si = addItem(sl, 328, dsqlStatusItem.getException());
        setItem(si, dsqlStatusItem.getElementPath(), dsqlStatusItem.getMessage(), dsqlStatusItem.getException());
        if (dsqlStatusItem.getRange() != null) {
            Location loc = dsqlStatusItem.getRange().getBeginLocation();
            si.addDescription(201,
                    Messages.getMessage("DSQLMapStatusHandler.ScriptLocation", loc.getLine(), loc.getColumn()));
        }
    }

    /**
     * These overloads delegate with a null message, so no description is added.
     */
    public void addError(int number, String elementPath, Throwable e) {
        addError(number, elementPath, null, e);
    }

    public void addWarning(int number, String elementPath, Throwable e) {
        addWarning(number, elementPath, null, e);
    }

    public void addError(int number, String elementPath, String message, Throwable e) {
        StatusItem si = addItem(SeverityLevel.ERROR, number, e);
        setItem(si, elementPath, message, e);
    }

    public void addWarning(int number, String elementPath, String message, Throwable e) {
        StatusItem si = addItem(SeverityLevel.WARN, number, e);
        setItem(si, elementPath, message, e);
    }

    private StatusItem addItem(SeverityLevel sl, int number, Throwable e) {
        // Uses the addItem overload without a throwable when e is null.
        return e == null ? _mapExecutionStatus.addItem(sl, number) : _mapExecutionStatus.addItem(sl, number, e);
    }

    private void setItem(StatusItem si, String elementPath, String message, Throwable e) {
        // The message is added only when it differs from the exception's own text, so that text is
        // not repeated. For example, message "bad" with exception message "bad" adds nothing,
        // while "bad" with no exception is added.
        if ((message != null) && ((e == null) || ! message.equals(e.getMessage()))) {
            si.addDescription(201, message);
        }

        // The node refers to the map by "/" plus its resource path and is added only when an
        // element path is known.
        if (elementPath != null) {
            si.addNode(102, ModelType.MAP_ELEMENT.getNumValue(), "/" + _mapLocation.getResourcePath(),
                        ModelType.MAP_ELEMENT.getNumValue(), toDsqlElementPath(elementPath));
        }

    }

    /**
     * Exception-only forms record the item under number 328 with no description or node.
     */
    public void addError(Exception e) {
        _mapExecutionStatus.addItem(SeverityLevel.ERROR, 328, e);
    }

    public void addWarning(Exception e) {
        _mapExecutionStatus.addItem(SeverityLevel.WARN, 328, e);
    }

    private SeverityLevel toSeverityLevel(org.talend.maplang.el.parser.SeverityLevel dsqlSeverityLevel) {
        // Maps each constant one to one, and any other constant throws IllegalArgumentException. A
        // null argument fails in the switch itself.
        switch(dsqlSeverityLevel) {
        case OK:
            return SeverityLevel.OK;
        case INFO:
            return SeverityLevel.INFO;
        case WARN:
            return SeverityLevel.WARN;
        case ERROR:
            return SeverityLevel.ERROR;
        case FATAL:
            return SeverityLevel.FATAL;
        default:
            throw new IllegalArgumentException();
        }
    }

    private String toDsqlElementPath(String elementPath) {
        // Drops one leading slash and turns the remaining slashes into dots, e.g. "/root/row/name"
        // becomes "root.row.name". Null or empty paths are returned as given.
        if(elementPath != null && ! elementPath.isEmpty()) {
            if(elementPath.startsWith("/")) {
                elementPath = elementPath.substring(1);
            }
            return elementPath.replace("/", ".");
        }
        return elementPath;
    }

}
