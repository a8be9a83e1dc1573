package org.talend.transform.dsql.map.services.variables;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * A variable defined in a DSQL map element. It records its holder element, its kind, a context
 * index, its source range and whether it is mutable.
 */
public class DsqlVariable
{
    /**
     * Special purpose of a variable: <code>INDEX</code>, <code>DEPTH</code> or <code>PARENT</code>, or
     * <code>NONE</code> for an ordinary variable.
     */
    public enum Special
    {
        NONE, INDEX, DEPTH, PARENT
    }

    private String name;
    private DsqlVariable.Kind kind;
    private int contextIndex;
    private ELNode exprNode;
    private Special special;
    private boolean mutable;
    private Range range;
    private DSQLMapElem holder;

    /**
     * Every argument is stored as given. exprNode, special and range may be null: the with-node
     * subclass always passes a null exprNode.
     */
    public DsqlVariable(String name, DsqlVariable.Kind kind, int contextIndex, ELNode exprNode, Special special,
            boolean mutable, Range range, DSQLMapElem holder)
    {
        this.name = name;
        this.kind = kind;
        this.contextIndex = contextIndex;
        this.exprNode = exprNode;
        this.special = special;
        this.mutable = mutable;
        this.range = range;
        this.holder = holder;
    }

    public String getName()
    {
        return name;
    }

    public DsqlVariable.Kind getKind()
    {
        return kind;
    }

    public int getContextIndex()
    {
        return contextIndex;
    }

    public ELNode getExprNode()
    {
        return exprNode;
    }

    /**
     * Indicates that it is a <code>index</code> special variable.
     * 
     * @return boolean true if the variable is a index special variable, else <code>false</code>
     */
    public boolean isIndex()
    {
        if (special == Special.INDEX)
            return true;
        else
            return false;
    }

    /**
     * Indicates that it is a <code>depth</code> special variable.
     * 
     * @return boolean true if the variable is a depth special variable, else <code>false</code>
     */
    public boolean isDepth()
    {
        if (special == Special.DEPTH)
            return true;
        else
            return false;
    }

    /**
     * Indicates that it is a <code>index</code> or <code>depth</code> special variable.
     * 
     * @return boolean true if the variable is a index or depth special variable, else <code>false</code>
     */
    public boolean isIndexOrDepth()
    {
        // True for exactly the INDEX and DEPTH values. PARENT is excluded.
        if (isIndex() || isDepth())
            return true;
        else
            return false;
    }

    /**
     * Indicates that it is a <code>parent</code> special variable.
     * 
     * @return boolean true if the variable is a parent special variable, else <code>false</code>
     */
    public boolean isParent()
    {
        if (special == Special.PARENT)
            return true;
        else
            return false;
    }

    /**
     * Indicates that it is a special variable.
     * 
     * @return boolean true if the variable is a special variable, else <code>false</code>
     */
    public boolean isSpecial()
    {
        // A null special counts as an ordinary variable, like NONE. The other is-checks compare
        // with ==, so they simply return false on null.
        if (special != null && special != Special.NONE)
            return true;
        else
            return false;
    }

    public boolean isMutable()
    {
        return mutable;
    }

    public Range getRange()
    {
        return range;
    }

    public Location getBeginLocation()
    {
        // A variable without a range returns null here rather than throwing.
        return (range != null ? range.getBeginLocation() : null);
    }

    public DSQLMapElem getHolder()
    {
        return holder;
    }

    public enum Kind
    {
        CONTEXT, BLOCK
    }
}
