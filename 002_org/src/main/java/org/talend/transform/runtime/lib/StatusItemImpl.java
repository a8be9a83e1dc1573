/*
 * Mutable status record: severity, error code and optional exception are fixed at construction,
 * while sequence number, validate code, side and source position can be set later. Descriptions
 * are an ordered list of items tagged with reason codes; lookup by reason returns the first match.
 * Child items can be nested under this one. toString gives a compact brace-delimited summary.
 */
package org.talend.transform.runtime.lib;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.ExecutionStatusReport;
import org.talend.transform.runtime.common.ModelType;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

public class StatusItemImpl implements StatusItem {

    private final SeverityLevel _severityLevel;
    private final int _errorCode;
    private final Throwable _exception;
    private final List<DescriptionItem> _descriptions = new ArrayList<>();
    private int _sequenceNumber;
    private int _validateCode;
    /**
     * Defaults to 0 until setSide is called.
     */
    private int _side = 0;
    /**
     * Stays null until the first addItem call.
     */
    private List<StatusItem> _containedItems;
    private String _publicId;
    private String _systemId;
    private int _lineNumber;
    private int _columnNumber;
    /**
     * Starts at -1, while line and column numbers start at 0.
     */
    private int _byteOffset = -1;

    public StatusItemImpl(SeverityLevel severity, int errorCode, Throwable exception) {
        _severityLevel = severity;
        _errorCode = errorCode;
        _exception = exception;
    }

    public StatusItemImpl(SeverityLevel severity, int errorCode) {
        this(severity, errorCode, null);
    }

    @Override
    public int getSeverity() {
        return _severityLevel.getNumValue();
    }

    @Override
    public SeverityLevel getSeverityLevel() {
        return _severityLevel;
    }

    @Override
    public int getSequenceNumber() {
        return _sequenceNumber;
    }

    @Override
    public void setSequenceNumber(int sequenceNumber) {
        _sequenceNumber = sequenceNumber;
    }

    @Override
    public int getCode() {
        return _errorCode;
    }

    @Override
    public String getCodeName() {
        // The readable name comes from ExecutionStatusReport for the stored code.
        return ExecutionStatusReport.codeToString(_errorCode);
    }

    @Override
    public Throwable getException() {
        return _exception;
    }

    @Override
    public int getValidateCode() {
        return _validateCode;
    }

    @Override
    public void setValidateCode(int number) {
        _validateCode = number;
    }

    @Override
    public int getSide() {
        return _side;
    }

    @Override
    public void setSide(int side) {
        _side = side;
    }

    /**
     * Returns the first description with reason 203, which must have been stored as a String for
     * the cast to work.
     */
    @Override
    public String getGeneratedCodeText() {
        // reason code of the generated code text description
        return (String)getDescription(203);
    }

    @Override
    public void setGeneratedCodeText(String codeText) {
        // A null text leaves any existing code text in place.
        if (codeText == null)
            return;
        // Walking backwards lets items be removed by index without skipping the next one; every
        // reason-203 item is removed, so afterwards exactly one holds the new text, at the end of
        // the list.
        for (int i = _descriptions.size() - 1; i >= 0; i--) {
            if (_descriptions.get(i).getReason() == 203)
                _descriptions.remove(i);
        }
        addDescription(203, null, codeText);
    }

    @Override
    public List<DescriptionItem> getDescriptionItems() {
        // Returns the live list, so changes by callers change this item's descriptions.
        return _descriptions;
    }

    @Override
    public DescriptionItem addDescription(String name, Object description) {
        // The name-only form always uses reason 201 and priority 0.
        DescriptionItem di =
                new DescriptionItemImpl(name, description, 201,
                        0);
        _descriptions.add(di);
        return di;
    }

    @Override
    public DescriptionItem addDescription(int reason, Object description) {
        DescriptionItem di =
                new DescriptionItemImpl(null, description, reason, 0);
        _descriptions.add(di);
        return di;
    }

    @Override
    public DescriptionItem addDescription(int reason, String name, Object description) {
        DescriptionItem di =
                new DescriptionItemImpl(name, description, reason, 0);
        _descriptions.add(di);
        return di;
    }

    @Override
    public DescriptionItem addDescription(int reason, String name, Object description, int priority) {
        DescriptionItem di =
                new DescriptionItemImpl(name, description, reason, priority);
        _descriptions.add(di);
        return di;
    }

    @Override
    public void addNode(int reason, int mainType, String mainPath, int nodeType, String nodePath) {
        // Node entries carry no name or description, only reason, the two model types converted
        // from their int codes, and the two paths.
        DescriptionItem di =
                new DescriptionItemImpl(null, null, reason, 0, ModelType.toModelType(mainType), mainPath,
                        ModelType.toModelType(nodeType), nodePath);
        _descriptions.add(di);
    }

    @Override
    public Object getDescription(int reason) {
        if (_descriptions == null) {
            return null;
        }

        // First match wins: if two items share a reason, the earlier-added one's description is
        // returned.
        for (DescriptionItem desc : _descriptions) {
            if (reason == desc.getReason())
                return desc.getDescription();
        }

        return null;
    }

    @Override
    public List<StatusItem> getContainedItems() {
        // Null, not an empty list, when no item was ever added.
        return _containedItems;
    }

    @Override
    public void addItem(StatusItem re) {
        if (_containedItems == null)
            _containedItems = new ArrayList<StatusItem>();
        _containedItems.add(re);
    }

    @Override
    public int getColumnNumber() {
        return _columnNumber;
    }

    @Override
    public void setColumnNumber(int columnNumber) {
        this._columnNumber = columnNumber;
    }

    @Override
    public int getLineNumber() {
        return _lineNumber;
    }

    @Override
    public void setLineNumber(int lineNumber) {
        this._lineNumber = lineNumber;
    }

    @Override
    public int getByteOffset() {
        return _byteOffset;
    }

    @Override
    public void setByteOffset(int offset) {
        this._byteOffset = offset;
    }

    @Override
    public String getPublicId() {
        return _publicId;
    }

    @Override
    public void setPublicId(String publicId) {
        this._publicId = publicId;
    }

    @Override
    public String getSystemId() {
        return _systemId;
    }

    @Override
    public void setSystemId(String systemId) {
        this._systemId = systemId;
    }

    @Override
    public String toString() {
        // Produces a form like {severity:S,errorCode:7,exception:E,descriptions:[a,b]}, where the
        // exception and descriptions parts appear only when present.
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        sb.append("severity:");
        sb.append(_severityLevel);
        sb.append(",");

        sb.append("errorCode:");
        sb.append(_errorCode);

        if (_exception != null) {
            sb.append(",");
            sb.append("exception:");
            sb.append(_exception);
        }
        
        if (_descriptions.size() > 0) {
            sb.append(",");
            sb.append("descriptions:");
            sb.append("[");
            // The flag puts commas between descriptions only, never before the first.
            boolean start = true;
            for (DescriptionItem item : _descriptions) {
                if (!start) {
                    sb.append(",");
                }
                else {
                    start = false;
                }
                sb.append(item.toString());
            }
            sb.append("]");
        }

        sb.append("}");
        return sb.toString();
    }

}
