package org.talend.transform.avro.flattener.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talend.transform.avro.flattener.model.REMNode.AvroType;

/**
 * A visitor that collects REMNode with the said AvroType into a list : this is useful in calling class which need to process
 * data of nodes of this type but do not know there whereabouts.
 */
public class REMNodeCollector
    extends
        BaseREMVisitor
{

    /**
     * Accumulates across accept calls. Reusing a collector appends to the earlier results.
     */
    private List<REMNode> collectedNodes = new ArrayList<REMNode>();

    /**
     * A HashSet, so duplicate types passed to the constructor are harmless. With no types, nothing
     * is collected but the tree is still walked.
     */
    private Set<AvroType> types = new HashSet<REMNode.AvroType>();

    /**
     * Build a collectore that will retrieve any node this REMNodeCollector meets.
     * 
     * @return A visitor collecting all filed nodes.
     */
    public static REMNodeCollector buildFullCollector()
    {
        return new REMNodeCollector( AvroType.ARRAY, AvroType.MAP, AvroType.RECORD, AvroType.UNION );
    }

    /**
     * Constructor taking collected types.
     * 
     * @param types, the type of nodes to collect when scanning the REM.
     */
    public REMNodeCollector( AvroType... types )
    {
        for (AvroType type : types) {
            this.types.add( type );
        }
    };

    /*
     * @see org.talend.transform.avro.flattener.model.BaseREMVisitor#visitRecord(org.talend.transform.avro.flattener.model.REMNode)
     */
    @Override
    public Boolean visitRecord( REMNode recordNode )
    {
        // The node is added before super visits its children, so the list is in pre-order: a
        // parent precedes its descendants.
        if (types.contains( AvroType.RECORD )) {
            collectedNodes.add( recordNode );
        }
        // Passes on the base stop flag. These overrides never raise it, so the whole tree is
        // walked.
        return super.visitRecord( recordNode );
    }

    /*
     * @see org.talend.transform.avro.flattener.model.BaseREMVisitor#visitArray(org.talend.transform.avro.flattener.model.REMNode)
     */
    @Override
    public Boolean visitArray( REMNode arrayNode )
    {
        if (types.contains( AvroType.ARRAY )) {
            collectedNodes.add( arrayNode );
        }
        return super.visitArray( arrayNode );
    }

    /*
     * @see org.talend.transform.avro.flattener.model.BaseREMVisitor#visitMap(org.talend.transform.avro.flattener.model.REMNode)
     */
    @Override
    public Boolean visitMap( REMNode mapNode )
    {
        if (types.contains( AvroType.MAP )) {
            collectedNodes.add( mapNode );
        }
        return super.visitMap( mapNode );
    }

    /*
     * @see org.talend.transform.avro.flattener.model.BaseREMVisitor#visitUnion(org.talend.transform.avro.flattener.model.REMNode)
     */
    @Override
    public Boolean visitUnion( REMNode unionNode )
    {
        if (types.contains( AvroType.UNION )) {
            collectedNodes.add( unionNode );
        }
        return super.visitUnion( unionNode );
    }

    /**
     * Read the collected nodes list.
     * 
     * @return An unmodifiable view of the collected nodes.
     */
    public List<REMNode> getCollectedNodes()
    {
        // A live view: nodes collected later appear in it, but callers cannot modify it.
        return Collections.unmodifiableList( collectedNodes );
    }

    /**
     * Returns an array containing all of the collected nodes in this collector, in visit order. The returned array will be
     * "safe" in that no references to it are maintained by this collector. (In other words, this method must allocate a
     * new array). The caller is thus free to modify the returned array.
     * 
     * @return an array containing all the collected nodes
     */
    public REMNode[] getCollectedNodesAsArray()
    {
        // The array is sized exactly, so toArray fills it instead of allocating another.
        return collectedNodes.toArray( new REMNode[collectedNodes.size()] );
    }

}
