/*
 * Represents one entry of an execution status: a fixed severity, error code and optional
 * exception, a list of description items, optional nested items, and settable position data,
 * sequence number, validate code and side. Each addDescription and addNode variant creates a
 * DescriptionItemImpl and appends it, so descriptions keep insertion order. getDescription returns
 * the first description with a given reason. Generated code text is kept as the description with
 * reason 203, replaced by each non-null set. The nested list is created on the first addItem, so
 * getContainedItems returns null until then.
 */
package org.talend.transform.runtime.base.status;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.ExecutionStatusReport;
import org.talend.transform.runtime.common.ModelType;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

public class StatusItemImpl implements StatusItem
{
    private final SeverityLevel _severityLevel;
    private final int _errorCode;
    private final List<DescriptionItem> _descriptions =
        new ArrayList<DescriptionItem>();

    private final Throwable _exception;
    private int _sequenceNumber;
    private int _validateCode;
    
    private int _side = 0;
    private List<StatusItem> _containedItems;
    
    private String _publicId;
    private String _systemId;
    private int _lineNumber;
    private int _columnNumber;
    /**
     * Starts at -1, whereas line and column numbers start at 0.
     */
    private int _byteOffset = -1;

    public StatusItemImpl(SeverityLevel severity, int errorCode, Throwable exception)
    {
        _severityLevel = severity;
        _errorCode = errorCode;
        _exception = exception;
    }

    public StatusItemImpl(SeverityLevel severity, int errorCode)
    {
        this ( severity, errorCode, null);
    }

    public int getSeverity()
    {
        // Dereferences the severity, so an item built with a null severity fails here with a
        // NullPointerException.
        return _severityLevel.getNumValue();
    }

    @Override
    public SeverityLevel getSeverityLevel()
    {
        return _severityLevel;
    }

    public int getSequenceNumber()
    {
        return _sequenceNumber;
    }

    @Override
    public void setSequenceNumber(int sequenceNumber){
        _sequenceNumber = sequenceNumber;
    }


    public int getCode()
    {
        return _errorCode;
    }
    
    public String getCodeName(){
        return ExecutionStatusReport.codeToString(_errorCode);
    }

    @Override
    public Throwable getException(){
        return _exception;
    }

    public int getValidateCode(){
        return _validateCode;
    }

    public void setValidateCode(int number){
        _validateCode = number;
    }
    
    public int getSide() {
        return _side;
    }
    
    @Override
    public void setSide(int side) {
        _side = side;
    }

    // 203 is the description reason for generated code text
    public String getGeneratedCodeText()
    {
        // Returns the first reason-203 description; if one was added through another method with a
        // non-String object, this cast throws ClassCastException.
        return (String) getDescription(203);
    }

    public void setGeneratedCodeText(String codeText)
    {
        // A null text adds nothing and keeps any earlier text. A later text replaces the earlier one.
        if ( codeText == null )
            return;

        // Walks backwards so a removal by index does not skip the element that shifts into its
        // place. For example, reasons [201, 203, 203] become [201], and the add below makes them
        // [201, 203], so getDescription(203) then finds the new text.
        for (int i = _descriptions.size() - 1; i >= 0; i--) {
            if (_descriptions.get(i).getReason() == 203)
                _descriptions.remove(i);
        }
        // Goes through the three-argument overload, so the text has a null name and priority 0.
        addDescription(203, null, codeText);
    }

    public List<DescriptionItem> getDescriptionItems()
    {
        return _descriptions;
    }

    // named descriptions use reason 201
    @Override
    public DescriptionItem addDescription(String name, Object description)
    {
        DescriptionItem di = 
            new DescriptionItemImpl(name, 
                                    description, 
                                    201, 0);
        _descriptions.add(di);
        return di;
    }

    @Override
    public DescriptionItem addDescription(int reason, Object description)
    {
        DescriptionItem di = 
            new DescriptionItemImpl(null, description, reason, 0);
        _descriptions.add(di);
        return di;
    }

    @Override
    public DescriptionItem addDescription(int reason, String name, Object description)
    {
        DescriptionItem di = 
            new DescriptionItemImpl(name, 
                                    description, 
                                    reason, 
                                    0);
        _descriptions.add(di);
        return di;
    }

    /**
     * The one overload that sets a priority; the others pass 0.
     */
    public DescriptionItem addDescription(int reason, String name, Object description, int priority)
    {
        DescriptionItem di = 
            new DescriptionItemImpl(name, 
                                    description, 
                                    reason, 
                                    priority);
        _descriptions.add(di);
        return di;
    }    

    @Override
    public void addNode(int reason, int mainType, String mainPath, int nodeType, String nodePath) 
    {
        // Both int types are turned into ModelType values; the stored item has a null name and
        // description.
        addDescriptionItem(reason, mainType, mainPath, nodeType, nodePath);
    }
    
    public void addNode(int reason, int mainType, String mainPath, int nodeType, String nodePath, String nodeId) 
    {
        DescriptionItemImpl di = addDescriptionItem(reason, mainType, mainPath, nodeType, nodePath);
        // The id is set after the item is already in the list; it is the same object, so the
        // listed item carries the id.
        di.setElementId(nodeId);
    }

    private DescriptionItemImpl addDescriptionItem(int reason, int mainType, String mainPath, int nodeType, String nodePath) 
    {
        // Because the description is null and getDescription stops at the first match, a node
        // added before a plain description with the same reason makes getDescription(reason)
        // return null.
        DescriptionItemImpl di = new DescriptionItemImpl(null, null, reason, 0, 
                ModelType.toModelType(mainType), mainPath, ModelType.toModelType(nodeType), nodePath);
        _descriptions.add(di);
        return di;
    }

    public Object getDescription(int reason)
    {
        if (_descriptions == null)
            return null;

        for (DescriptionItem desc : _descriptions) {
            if (reason == desc.getReason())
                return desc.getDescription();
        }
        return null;
    }    
    

    public List<StatusItem> getContainedItems()
    {
        return _containedItems;
    }

    public void addItem(StatusItem re)
    {
        // Created on demand, so an item that never gets nested items keeps a null list.
        if ( _containedItems == null )
            _containedItems = new ArrayList<StatusItem>();

        _containedItems.add(re);
    }
    
    public int getColumnNumber() {
        return _columnNumber;
    }
    
    @Override
    public void setColumnNumber(int columnNumber) {
        _columnNumber = columnNumber;
    }
    
    public int getLineNumber() {
        return _lineNumber;
    }
    
    @Override
    public void setLineNumber(int lineNumber) {
        _lineNumber = lineNumber;
    }
    
    public int getByteOffset() {
        return _byteOffset;
    }
    
    @Override
    public void setByteOffset(int offset) {
        _byteOffset = offset;
    }
    
    public String getPublicId() {
        return _publicId;
    }
    
    public void setPublicId(String publicId) {
        _publicId = publicId;
    }
    
    public String getSystemId() {
        return _systemId;
    }
    
    @Override
    public void setSystemId(String systemId) {
        _systemId = systemId;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("severity:");
        sb.append(_severityLevel);
        sb.append(",");
        sb.append("errorCode:");
        sb.append(_errorCode);
        if (_exception != null)
        {
            sb.append(",");
            sb.append("exception:");
            sb.append(_exception);
        }
        // Position data, sequence number, validate code, side and nested items are left out;
        // descriptions print as a comma-separated list in brackets, for example
        // "{severity:<level>,errorCode:5,descriptions:[{...},{...}]}".
        if (_descriptions.size() > 0)
        {
            sb.append(",");
            sb.append("descriptions:");
            sb.append("[");
            boolean start = true;
            for (DescriptionItem item : _descriptions)
            {
                if (!start)
                    sb.append(",");
                else
                    start = false;
                sb.append(item.toString());
            }
            sb.append("]");
        }
        sb.append("}");
        return sb.toString();
    }
    
	public String getAsText() {
		return ExecutionStatusReport.toString(this, 0);
    }
}
