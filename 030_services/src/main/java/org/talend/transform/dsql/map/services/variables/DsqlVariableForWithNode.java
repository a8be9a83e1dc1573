/*
 * Variable made from a with node: it has no expression node, its range comes from the caller
 * rather than the node, and it is never special or mutable, so VariableNature.IMMUTABLE selects
 * it.
 */
package org.talend.transform.dsql.map.services.variables;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.mql.parser.model.WithNode;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlVariableForWithNode extends DsqlVariable
{
    private WithNode withNode;

    public DsqlVariableForWithNode(String name, DsqlVariable.Kind kind, int contextIndex, Range range, DSQLMapElem holder, 
            WithNode withNode)
    {
        super(name, kind, contextIndex, null, Special.NONE, false, range, holder);
        this.withNode = withNode;
    }

    public WithNode getWithNode()
    {
        return withNode;
    }

}
