/*
 * Collects the names of variables visible at a point in a map element and recognizes variable
 * references in fragment tokens. getAvailableVariables first adds the element's own block
 * variables defined before the offset. It then walks outward through the element's context
 * variables, the block variables of previous siblings and enclosing records, and, recursively,
 * each ancestor with a direct input context. Names are appended in the order found, and duplicates
 * are kept.
 */
package org.talend.transform.dsql.map.services.variables;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.fragment.parser.FragmentConstants;
import org.talend.maplang.fragment.parser.Token;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

public class DsqlVariableUtils
{
    public static List<String> getAvailableVariables(DSQLMapElem mapElem, InputDsqlMapContext inputContext, int offset, 
            DsqlVariables.VariableNature nature, DsqlMapServices dsqlMapServices)
    {
        List<String> availableVariables = new ArrayList<String>();
        populateWithLocalBlockVariables(availableVariables, mapElem, inputContext, offset, nature, dsqlMapServices);
        populateVariables(availableVariables, mapElem, inputContext, nature, dsqlMapServices);
        return availableVariables;
    }

    private static void populateWithLocalBlockVariables(List<String> availableVariables, DSQLMapElem mapElem,
            InputDsqlMapContext inputContext, int offset, DsqlVariables.VariableNature nature, DsqlMapServices dsqlMapServices)
    {
        // Elements with their own direct input context skip the offset filter; their block
        // variables may come in unfiltered through populateVariablesFromContext.
        if (!dsqlMapServices.getDsqlMapContext().hasDirectInputContext(mapElem))
        {
            List<DsqlVariable> blockVariables = dsqlMapServices.getDsqlVariables().getBlockVariables(mapElem, nature);
            for (DsqlVariable blockVariable: blockVariables)
            {
                Range varRange = blockVariable.getRange();
                // A variable without a valid range cannot be placed against the offset, so it is
                // left out.
                if (varRange != null && varRange.isValid())
                {
                    // only variables defined before the offset are available
                    int[] offsets = DsqlMapServicesUtils.getRangeOffsets(dsqlMapServices.getDsqlScript(), varRange);
                    // The comparison is strict: with offset 40, a range ending at 39 is kept and
                    // one ending at 40 is not.
                    if (offsets[1] < offset)
                        availableVariables.add(blockVariable.getName());
                }
            }
        }
    }

    private static void populateVariables(List<String> availableVariables, DSQLMapElem mapElem,
            InputDsqlMapContext inputContext, DsqlVariables.VariableNature nature, DsqlMapServices dsqlMapServices)
    {        
        InputDsqlMapContext context = inputContext;
        // Context variables are read only when this context belongs to the element itself; for
        // ancestors, the context is the parent's last direct context.
        if (context.getContextHolder() == mapElem)
            populateVariablesFromContext(availableVariables, mapElem, context, nature, dsqlMapServices);

        // Returns the nearest ancestor with a direct input context, or null at the top, which ends
        // the recursion.
        DSQLMapElem parent = populateVariablesFromSiblings(availableVariables, mapElem, nature, dsqlMapServices);
        if (parent != null)
        {
            context = dsqlMapServices.getDsqlMapContext().getLastDirectContext(parent);
            populateVariables(availableVariables, parent, context, nature, dsqlMapServices);
        }
    }

    private static void populateVariablesFromContext(List<String> availableVariables, DSQLMapElem mapElem,
            InputDsqlMapContext inputContext, DsqlVariables.VariableNature nature, DsqlMapServices dsqlMapServices)
    {
        InputDsqlMapContext context = inputContext;
        int contextIndex = dsqlMapServices.getDsqlMapContext().getDirectInputContextIndex(mapElem, context);
        // Counts down from the given context's index through -1, so index 2 reads contexts 2, 1, 0
        // and -1; an index below -1 reads none.
        while (contextIndex >= -1)
        {
            List<DsqlVariable> contextVariables = dsqlMapServices.getDsqlVariables().getContextVariables(
                    mapElem, contextIndex, nature);
            for (DsqlVariable contextVariable: contextVariables)
                availableVariables.add(contextVariable.getName());
            contextIndex--;
        }
        populateWithBlockVariables(availableVariables, mapElem, nature, dsqlMapServices);
    }

    private static DSQLMapElem populateVariablesFromSiblings(List<String> availableVariables, DSQLMapElem mapElem, 
            DsqlVariables.VariableNature nature, DsqlMapServices dsqlMapServices)
    {
        DSQLMapElem child = mapElem;
        DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);
        // Climbs past non-record ancestors that lack their own input context, keeping child as the
        // ancestor just below parent.
        while (parent != null && !DSQLMapModelUtils.isRecord(parent) 
                && !dsqlMapServices.getDsqlMapContext().hasDirectInputContext(parent))
        {
            child = parent;
            parent = DSQLMapModelUtils.getParent(parent);
        }
        if (parent != null && DSQLMapModelUtils.isRecord(parent))
        {
            populateWithBlockVariables(availableVariables, child, nature, dsqlMapServices);
            return populateVariablesFromSiblings(availableVariables, child, (DSQLMapRecord) parent, nature, dsqlMapServices);
        }
        else
        {
            return parent;
        }
    }

    private static DSQLMapElem populateVariablesFromSiblings(List<String> availableVariables, DSQLMapElem mapElem,
            DSQLMapRecord record, DsqlVariables.VariableNature nature, DsqlMapServices dsqlMapServices)
    {
        // An unrolled or split element also sees the block variables of the array it came from.
        if (mapElem.isUnrolledOrSplit())
        {
            DSQLMapArray usFromElem = mapElem.getUnrolledOrSplitFromElem();
            populateWithBlockVariables(availableVariables, usFromElem, nature, dsqlMapServices);
        }
        List<DSQLMapElem> siblings = dsqlMapServices.getSiblings(mapElem, true);
        // Walks the sibling list from its last entry to its first.
        for (int i=(siblings.size()-1); i>=0; i--)
        {
            DSQLMapElem prevSibling = siblings.get(i);
            populateWithBlockVariables(availableVariables, prevSibling, nature, dsqlMapServices);
        }
        // A record with its own input context ends the walk and becomes the next scope; otherwise
        // its block variables are added and the walk goes one level up.
        if (dsqlMapServices.getDsqlMapContext().hasDirectInputContext(record))
            return record;
        else
        {
            populateWithBlockVariables(availableVariables, record, nature, dsqlMapServices);
            return populateVariablesFromSiblings(availableVariables, record, nature, dsqlMapServices);
        }
    }

    private static void populateWithBlockVariables(List<String> availableVariables, DSQLMapElem mapElem, 
            DsqlVariables.VariableNature nature, DsqlMapServices dsqlMapServices)
    {
        List<DsqlVariable> blockVariables = dsqlMapServices.getDsqlVariables().getBlockVariables(mapElem, nature);
        for (DsqlVariable blockVariable: blockVariables)
            availableVariables.add(blockVariable.getName());
    }
    
    public static boolean isVariableReference(Token token)
    {
        // A reference is either a VARIABLE token or an HPATH token whose text starts with a dollar
        // sign.
        if (token.getType() == FragmentConstants.TokenType.VARIABLE 
                || (token.getType() == FragmentConstants.TokenType.HPATH && token.getImage().startsWith("$")))
            return true;
        else
            return false;
    }

    public static String getVariableName(Token token)
    {
        if (token.getType() == FragmentConstants.TokenType.VARIABLE)
        {
            return token.getImage();
        }
        else if (token.getType() == FragmentConstants.TokenType.HPATH)
        {
            // Cuts at the first '[' and then at the first '.', so "$v.a[2]" gives "$v"; a mark at
            // index 0 is not cut, and other token types give null.
            String path = token.getImage();
            int nextSquareBracketIndex = path.indexOf("[");
            if (nextSquareBracketIndex > 0)
                path = path.substring(0, nextSquareBracketIndex);
            int nextDotIndex = path.indexOf(".");
            if (nextDotIndex > 0)
                path = path.substring(0, nextDotIndex);
            return path;
        }
        else
        {
            return null;
        }
    }
}
