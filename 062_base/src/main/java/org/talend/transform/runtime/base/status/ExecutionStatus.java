/*
 * Collects status items in the order they are added and answers severity questions over them. Each
 * addItem call creates a StatusItemImpl, appends it and numbers it with the list size after the
 * append, so numbers run 1, 2, 3 in order of adding. createStatusItem builds an item without
 * adding or numbering it. Overall severity is the highest item level, starting from INFO; isOK and
 * getOverallSeverity derive from it, while the text and XML forms are produced by
 * ExecutionStatusReport.
 */
package org.talend.transform.runtime.base.status;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.talend.transform.runtime.common.ExecutionStatusReport;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.common.StructConversionStatus;

public class ExecutionStatus 
    implements 
        MapExecutionStatus,
        StructConversionStatus
{
    /**
     * getStatusItems hands out this list itself, so items added to it directly get no sequence
     * number.
     */
    private final List<StatusItem> _statusItems =
        new ArrayList<StatusItem>();

    
    public ExecutionStatus(){		
    }
    
    
    @Override
    public StatusItem addItem(SeverityLevel severityLevel, int errorCode)
    {
        return addItem(severityLevel, errorCode, null);
    }
    
    @Override
    public StatusItem addItem(SeverityLevel severityLevel, 
                              int errorCode, 
                              Throwable e)
    {
        StatusItem si = new StatusItemImpl(severityLevel, errorCode, e);
        _statusItems.add(si);
        // Numbered after the add, so the first item gets 1, not 0.
        si.setSequenceNumber(_statusItems.size());
        return si;
    }
    
    public StatusItem createStatusItem(SeverityLevel severityLevel, 
                                       int errorCode)
    {
    	// Not added to this status's list, and its sequence number stays 0 until set.
    	return new StatusItemImpl(severityLevel, errorCode);
    }	

    @Override
    public SeverityLevel getHighestSeverityLevel()
    {
        // Starting at INFO means an empty status reports INFO, and only levels that the current
        // maximum reports as higher through isLessThan replace it.
        SeverityLevel sv = SeverityLevel.INFO;
        for (StatusItem item : _statusItems)
        {
            if (sv.isLessThan(item.getSeverityLevel())){
                sv = item.getSeverityLevel();
            }
        }

        return sv;
    }
    

    @Override
    public List<StatusItem> getStatusItems()
    {
        return _statusItems;
    }

    @Override
    public String toString()
    {
        return ExecutionStatusReport.toString(this);
    }


    public void exportToXml(Writer writer) 
        throws IOException
    { 
          ExecutionStatusReport.toXml(this, writer);
    }


    public int getOverallSeverity() {
        // Rescans every item on each call; nothing is cached.
        return getHighestSeverityLevel().getNumValue();
    }

    @Override
    public boolean isOK()
    {
        return getHighestSeverityLevel().isOK();
    }
}
