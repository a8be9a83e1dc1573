/*
 * Variable made from a set node: it takes its expression and range from the node, it is never
 * special and it is always mutable, so VariableNature.MUTABLE selects it.
 */
package org.talend.transform.dsql.map.services.variables;

import org.talend.maplang.mql.parser.model.SetNode;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlVariableForSetNode extends DsqlVariable
{
    private SetNode setNode;

    public DsqlVariableForSetNode(String name, DsqlVariable.Kind kind, int contextIndex, DSQLMapElem holder, 
            SetNode setNode)
    {
        super(name, kind, contextIndex, setNode.getELNode(), Special.NONE, true, setNode.getRange(), holder);
        this.setNode = setNode;
    }

    public SetNode getSetNode()
    {
        return setNode;
    }

}
