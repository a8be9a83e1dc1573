/*
 * Contract for a registry of script variables and their references, keyed by name and by the map
 * element that holds them, which also updates errors through DsqlErrorUpdater. Variables are
 * registered from fragment nodes and references from tokens, per map element and fragment type,
 * and clear or clearAll drops them again. VariableNature picks variables by mutability, and
 * VariableReference records one use of a name with its fragment type and range.
 */
package org.talend.transform.dsql.map.services.variables;

import java.util.List;
import java.util.Set;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.fragment.parser.Token;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.errors.DsqlErrorUpdater;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;

public interface DsqlVariables extends DsqlErrorUpdater
{
    public Set<String> getRegisteredVariableNames();

    public List<DsqlVariable> getVariables(String name);
    
    public DsqlVariable getVariable(String name, Range range);

    public List<DsqlVariable> getVariables(DSQLMapElem mapElem);
    
    public List<DsqlVariable> getBlockVariables(DSQLMapElem mapElem, VariableNature nature);

    public List<DsqlVariable> getContextVariables(DSQLMapElem mapElem, int contextIndex, VariableNature nature);

    public boolean isDefined(String name);
    
    public void clearAll();

    public void clear(DSQLMapElem mapElem);

    public void registerVariables(DSQLMapElem mapElem, FragmentNode fragmentNode, DsqlFragments.FragmentType fragmentType);

    public void registerVariableReference(DSQLMapElem mapElem, Token token, DsqlFragments.FragmentType fragmentType);
    
    public Set<DSQLMapElem> getMapElementsWithVariableReferences(String name, DsqlFragments.FragmentType fragmentType);

    public List<VariableReference> getVariableReferences(DSQLMapElem mapElem, String name, DsqlFragments.FragmentType fragmentType);

    public DSQLMapElem getInputMapElement(String name);
    
    public DSQLMapElem getInputMapElement(String name, InputDsqlMapContext inputContext);
    
    public void dispose();
    
    public enum VariableNature
    {
        /**
         * MUTABLE matches variables built from set nodes and IMMUTABLE those built from with
         * nodes, as their constructors fix the flag.
         */
        MUTABLE(true), IMMUTABLE(false);
        
        private boolean mutable;
        
        private VariableNature(boolean mutable)
        {
            this.mutable = mutable;
        }

        /**
         * Matches on the mutable flag alone, so special and ordinary variables of the same
         * mutability both match.
         */
        public boolean isNatureOf(DsqlVariable variable)
        {
            if (variable.isMutable() == mutable)
                return true;
            else
                return false;
        }
    }
    
    /**
     * As a class nested in an interface it is implicitly static, so it can be created without any
     * implementing instance.
     */
    public class VariableReference
    {
        private String name;
        private DsqlFragments.FragmentType type;
        private Range range;
        
        public VariableReference(String name, DsqlFragments.FragmentType type, Range range)
        {
            this.name = name;
            this.type = type;
            this.range = range;
        }

        public String getName()
        {
            return name;
        }

        public DsqlFragments.FragmentType getType()
        {
            return type;
        }

        public Range getRange()
        {
            return range;
        }
    }
}
