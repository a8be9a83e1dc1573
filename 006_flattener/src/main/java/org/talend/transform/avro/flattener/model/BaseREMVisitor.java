package org.talend.transform.avro.flattener.model;

/**
 * Basic implementation vistor that is able to navigate in the tree and expose the visitor's hooks.
 * Some nodes can use the <b>stop flag</b> which, when set to true, prevents the visiting mechanism to go any deeper in
 * the tree.
 *
 */
public class BaseREMVisitor
    implements REMVisitor<Boolean>
{

    /**
     * @see REMVisitor#visitRecord(REMNode)
     */
    @Override
    public Boolean visitRecord( REMNode recordNode )
    {
        return visitChildren( recordNode );
    }

    /**
     * @see REMVisitor#visitArray(REMNode)
     */
    @Override
    public Boolean visitArray( REMNode arrayNode )
    {
        return visitChildren( arrayNode );
    }

    /**
     * @see REMVisitor#visitMap(REMNode)
     */
    @Override
    public Boolean visitMap( REMNode mapNode )
    {
        return visitChildren( mapNode );
    }

    /**
     * @see REMVisitor#visitUnion(REMNode)
     */
    @Override
    public Boolean visitUnion( REMNode unionNode )
    {
        return visitChildren( unionNode );
    }

    /*
     * Visit all relevant children of node. Returns the stop flag (see top)
     */
    private boolean visitChildren( REMNode node )
    {
        // An empty node returns false, so a childless node never stops the walk here.
        boolean stop = false;
        for (int i = 0; i < node.getChildrenSize(); i++) {
            // The stop flag is returned up through every visit method, so true from any descendant
            // also skips the remaining siblings of each ancestor. This class never returns true
            // itself; only an overriding visit method can.
            stop = node.getChild( i ).accept( this );
            // A child raised the stop flag: do not visit the remaining children
            if (stop) {
                break;
            }
        }
        return stop;
    }

}
