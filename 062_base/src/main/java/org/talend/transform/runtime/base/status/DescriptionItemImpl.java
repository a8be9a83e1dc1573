/*
 * Holds one immutable description attached to a status entry: a name, a description object, a
 * numeric reason and priority, and an optional location made of a container and an element, each
 * given as a model type plus a path. The four-argument constructor leaves the whole location null.
 * After construction only the element id can change, through a setter that returns the item so it
 * can be chained. Two text forms exist: writeNodeReason writes just the location using the model
 * types' labels, and toString writes a braced key:value list that skips null parts.
 */
package org.talend.transform.runtime.base.status;

import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.ExecutionStatusReport;
import org.talend.transform.runtime.common.ModelType;

public class DescriptionItemImpl implements DescriptionItem
{
    private final String _name;
    private final Object _description;
    private final int _reason;
    private final int _priority;
    
    private final ModelType _containerType;
    private final ModelType _elementType;
    
    private final String _containerPath;
    private final String _elementPath;
    
    // a string to identify a node in XML among
    // elements of same name.
    private String _elementId;

    /**
     * Stores every value as given, nulls included; a path is not checked against its type, so a
     * path can be present while its type is null.
     */
    public DescriptionItemImpl(String name,
                               Object description, 
                               int reason, 
                               int priority,
                               ModelType containerType,
                               String containerPath,
                               ModelType elementType,
                               String elementPath)
    {
        _name = name;
        _description = description;
        _reason = reason;
        _priority = priority;
        _containerType = containerType;
        _containerPath = containerPath;
        _elementType = elementType;
        _elementPath = elementPath;
    }
    
    public DescriptionItemImpl(String name,
                               Object description, 
                               int reason, 
                               int priority)
    {
        // Passes null for all four location values, so writeNodeReason on such an item appends
        // nothing and returns false, and both label getters return null.
        this (name, 
              description, 
              reason, 
              priority, 
              null, 
              null, 
              null, 
              null);
    }
    
    public String getName() 
    {
        return _name;
    }

    @Override
    public Object getDescription() 
    {
        return _description;
    }
    
    @Override
    public int getReason()
    {
        return _reason;
    }

    public String getReasonName() 
    {
        return ExecutionStatusReport.reasonToString(_reason, false);
    }
    
    public int getPriority()
    {
        return _priority;
    }

    public ModelType getContainerType() {
        return _containerType;
    }

    public ModelType getElementType() {
        return _elementType;
    }

    public String getContainerPath() {
        return _containerPath;
    }

    public String getElementPath() {
        return _elementPath;
    }

    public String getElementId() {
        return _elementId;
    }
    
    /**
     * Returns this, so the id can be set in the same expression that creates the item.
     */
    public DescriptionItemImpl setElementId(String id)
    {
        _elementId = id;
        return this;
    }

    public String getContainerLabel() {
        // Null-checked so that items built without a location give null here instead of throwing.
        return _containerType == null ? null : _containerType.getLabel();
    }

    public String getElementLabel() {
        return _elementType == null ? null : _elementType.getLabel();
    }

    /**
     * Append DescriptionItem to StringBuffer in a form
     * <container type label>: <container path> - <element type label>: <element path>
     *     where either of the four parts may not be in the report.
     * @param sb the buffer to append to
     * @return true if something is appended, false if not, no space is added.
     */
    public boolean writeNodeReason(StringBuffer sb) {
        // When both parts are set the output is "<container label>: <container path> - <element
        // label>: <element path>"; with only the element set, it starts directly at the element
        // label with no separator. A null path with a non-null type is appended by StringBuffer as
        // the text "null". When neither type is set the buffer is left untouched.
        boolean written = false;
        if (_containerType != null) {
            sb.append(_containerType.getLabel());
            sb.append(": ");
            sb.append(_containerPath);
            if (_elementType != null) { // if only container, skip ' - '.
                sb.append(" - ");
            }
            written = true;
        }
        if (_elementType != null) {
            sb.append(_elementType.getLabel());
            sb.append(": ");
            sb.append(_elementPath);
            written = true;
        }
        return written;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // The comma added after the name is always followed by the reason, which is written
        // unconditionally, so no dangling comma can result.
        if (getName() != null)
        {
            sb.append("name:");
            sb.append(getName());
            sb.append(",");
        }
        // Reason and priority are always printed; for example, name "a", reason 201, priority 0
        // and no location give "{name:a,reason:201,priority:0}". The element id is never included.
        sb.append("reason:");
        sb.append(getReason());
        if (getDescription() != null)
        {
            sb.append(",");
            sb.append("description:");
            sb.append(getDescription());
        }
        sb.append(",");
        sb.append("priority:");
        sb.append(getPriority());
        // Model types are printed through their own toString here, not through getLabel as in
        // writeNodeReason.
        if (getContainerType() != null)
        {
            sb.append(",");
            sb.append("containerType:");
            sb.append(getContainerType());
        }
        if (getContainerPath() != null)
        {
            sb.append(",");
            sb.append("containerPath:");
            sb.append(getContainerPath());
        }
        if (getElementType() != null)
        {
            sb.append(",");
            sb.append("elementType:");
            sb.append(getElementType());
        }
        if (getElementPath() != null)
        {
            sb.append(",");
            sb.append("elementPath:");
            sb.append(getElementPath());
        }
        sb.append("}");
        return sb.toString();
    }
}
