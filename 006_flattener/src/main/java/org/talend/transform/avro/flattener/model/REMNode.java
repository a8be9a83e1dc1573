package org.talend.transform.avro.flattener.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.avro.flattener.AvroFlattenerConstants;
import org.talend.transform.avro.flattener.Messages;

/**
 * This class encapsulates all operations that we can perform on a node of the Relational Element Model. All data
 * manipulation from the nodes of the tree should pass thru this class.
 */
public class REMNode
{
    // AVRO TYPE OF THIS NODE
    private AvroType _avroType;

    // Avro private location within the given schema
    private String _avroLoc;

    // Original name
    private String _originalName;

    // Original path, using metadata orginial name
    private String _originalPath;

    // Number of primitive fields directly under this node
    private int _primitiveNumber;

    // Number of columns generated for this node
    private long _generatedColumns;

    // Weight in the rows getting out of the pivots
    private long _weight;

    // Maximum count of physical occurrences for arrays and maps
    private int _maxOccurs;

    // Is this node anywhere in the pivot created by this object's instance ?
    private boolean _isInPivot = false;

    /**
     * Null only for a root, or for a node unlinked by the builder.
     */
    private REMNode _parent;

    /**
     * Kept in insertion order, which is the order used by the exports and getChildInPivot.
     */
    private List<REMNode> _children = new ArrayList<REMNode>();

    // Depth of this REMNode
    private int _depth;

    // Export separator
    private static final String SEP = ";";

    // Tabulation for tree display
    private static final String TAB = "    ";

    /**
     * Construct a REMNode of the given AvroType.
     * 
     * @param avroType
     */
    public REMNode( AvroType avroType )
    {
        this._avroType = avroType;

        initMaxOccurs( avroType );
    }

    /*
     * According to the node's type, assign the maximum occurrence number
     */
    private void initMaxOccurs( AvroType avroType )
    {
        // Arrays and maps start with a limit of 5 occurrences and every other type with 1.
        // setMaxOccurs can change it afterwards.
        switch (avroType) {
            case ARRAY:
            case MAP:
                _maxOccurs = AvroFlattenerConstants.DEFAULT_MAX_OCCURS_VALUE;
                break;
            default:
                _maxOccurs = 1;
                break;
        }

    }

    /**
     * Get the depth of this REMNode
     */
    public int getDepth()
    {
        return _depth;
    }

    /**
     * Set the depth of this REMNode
     */
    public void setDepth( int depth )
    {
        this._depth = depth;
    }

    /**
     * Is this node the root ?
     * 
     * @return true if this node has no parent
     */
    public boolean isRoot()
    {
        if (this._parent == null) {
            return true;
        }

        return false;
    }

    /**
     * Get the <b>topmost</b> REMNode in this REMNodes line.
     */
    public REMNode getRoot()
    {
        // Walks up to the first node without a parent. That is this node when it is itself a root.
        if (isRoot()) {
            return this;
        }

        REMNode parent = getParent();
        while (parent != null && parent.getParent() != null) {
            parent = parent.getParent();
        }
        return parent;
    }

    /**
     * Add a child node.
     * 
     * @param child
     */
    public void addChild( REMNode child )
    {
        this._children.add( child );
    }

    public void removeChild( REMNode child )
    {
        // List.remove uses equals, and REMNode does not override it, so only this same instance is
        // removed (its first occurrence). An absent child leaves the list unchanged.
        this._children.remove( child );
    }

    /**
     * Do we have children ?
     * 
     * @return true if we have children
     */
    public boolean hasChildren()
    {
        return !_children.isEmpty();
    }

    /**
     * Is this node a leaf within this line ? A node is a leaf when it does not have children.
     * 
     * @return true if this node has no children.
     */
    public boolean isLeaf()
    {
        return _children.isEmpty();
    }

    /**
     * Is this a repeatable element : either an array or a map
     * 
     * @return true when this is an {@link AvroType#ARRAY} or {@link AvroType#MAP}
     */
    public boolean isRepeatableElement()
    {
        // Records and unions are never repeatable, even a union kept because it holds an array.
        if (_avroType != AvroType.ARRAY && _avroType != AvroType.MAP) {
            return false;
        }
        return true;
    }

    /**
     * Returns the number of children.
     * 
     * @return the number of children for this node.
     */
    public int getChildrenSize()
    {
        return _children.size();
    }

    /**
     * Do we have a parent?
     * 
     * @return true if we have a parent
     */
    public boolean hasParent()
    {
        if (this._parent != null) {
            return true;
        }
        return false;
    }

    /**
     * Get the parent
     * 
     * @return the parent of this node, null when no parent exists.
     */
    public REMNode getParent()
    {
        return _parent;
    }

    /**
     * set the parent
     * 
     * @param parent
     */
    public void setParent( REMNode parent )
    {
        this._parent = parent;
    }

    /**
     * get the child at the given index
     * 
     * @param index of the child
     * @return the child if found
     */
    public REMNode getChild( int index )
    {
        // Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
        return _children.get( index );
    }

    /**
     * Returns this node AvroType
     * 
     * @return the AvroType of this node.
     */
    public AvroType getAvroType()
    {
        return _avroType;
    }

    /**
     * Returns the number of primitives for this node.
     * 
     * @return the primitive number
     */
    public int getPrimitiveNumber()
    {
        return _primitiveNumber;
    }

    /**
     * Set the number of primitives.
     * 
     * @param primitiveNumber
     */
    public void setPrimitiveNumber( int primitiveNumber )
    {
        this._primitiveNumber = primitiveNumber;
    }

    /**
     * Increments the number of primitives by one.
     */
    public void addPrimitive()
    {
        this._primitiveNumber += 1;
    }

    /**
     * Increment primitive count with the value
     * 
     * @param nbr, the increment value
     */
    public void incrementPrimitive( int nbr )
    {
        this._primitiveNumber += nbr;
    }

    /**
     * Return the hierarchical number of columns generated for this node.
     * 
     * @return the number of columns for this node.
     */
    public long getGeneratedColumns()
    {
        return _generatedColumns;
    }

    /**
     * Set the hierarchical number of columns to the given value.
     * 
     * @param generatedColumns, the value to set.
     */
    public void setGeneratedColumns( long generatedColumns )
    {
        this._generatedColumns = generatedColumns;
    }

    /**
     * Is this node in a pivot issued from our model ?
     * 
     * @return true if this nodein a pivot.
     */
    public boolean isInPivot()
    {
        return _isInPivot;
    }

    /**
     * Allow callers to set tha fact that this node is part of a pivot for this model. See {@link #isInPivot()}.
     * 
     * @param isInpivot
     */
    public void setInPivot( boolean isInpivot )
    {
        this._isInPivot = isInpivot;
    }

    /**
     * Read the weight of this node.
     * 
     * @return the weight of this node.
     */
    public long getWeight()
    {
        return _weight;
    }

    /**
     * Set the weight of this node to the given value.
     * 
     * @param weight the weight to set
     */
    public void setWeight( long weight )
    {
        this._weight = weight;
    }

    /**
     * Retrieves the maximum number of occurrences of this node we should generate (in case of nesting limitation).
     * 
     * @return the configured limit for this node.
     */
    public int getMaxOccurs()
    {
        return _maxOccurs;
    }

    /**
     * Set the maximum number of occurrences of this node.
     * 
     * @param maxOccurs, the value to set.
     */
    public void setMaxOccurs( int maxOccurs )
    {
        this._maxOccurs = maxOccurs;
    }

    /**
     * Read this Avro location marker
     * 
     * @return The relative Avro location marker. Note that this marker is generated using the REMBuilder. This means
     *         that it's validity is effective for the model in matter.
     */
    public String getAvroLoc()
    {
        return _avroLoc;
    }

    /**
     * Set this Avro location marker
     * 
     * @param avroLoc
     */
    public void setAvroLoc( String avroLoc )
    {
        this._avroLoc = avroLoc;
    }

    /**
     * Read the original name attached to this node
     * 
     * @return the original name
     */
    public String getOriginalName()
    {
        return _originalName;
    }

    /**
     * Set this node's name
     * 
     * @param originalName
     */
    public void setOriginalName( String originalName )
    {
        this._originalName = originalName;
    }

    /**
     * The original path from the schema. This path uses the original names inorder to match the metadata original names.
     * 
     * @return the original path
     */
    public String getOriginalPath()
    {
        return _originalPath;
    }

    /**
     * Set this node original path
     * 
     * @param originalPath
     */
    public void setOriginalPath( String originalPath )
    {
        this._originalPath = originalPath;
    }

    /**
     * Search the first child that has an {@link #isInPivot()}
     * 
     * @return the child that is in an existing pivot, null if not found.
     */
    public REMNode getChildInPivot()
    {
        // First match in insertion order. Returns null when there is none, including for a leaf.
        for (REMNode child : _children) {
            if (child.isInPivot()) {
                return child;
            }
        }
        return null;
    }

    /**
     * Read the relative Avro Location : we cut the part between our parent's location and ours
     * 
     * @return our relative location
     */
    public String getRelativeAvroLoc()
    {
        // A root has no parent to cut against, so its full location is returned.
        if (_parent == null) {
            return getAvroLoc();
        }

        String parentAvroLoc = _parent.getAvroLoc();

        // Relies on our location starting with the parent's. With a 6-character parent location,
        // the first 6 characters of ours are dropped. If our location is shorter,
        // StringIndexOutOfBoundsException is thrown.
        return _avroLoc.substring( parentAvroLoc.length() );
    }

    /**
     * Read the relative original path : this value is the one getOriginalPath but subtracting the values associated
     * with the parent's getOriginalPath.
     */
    public String getRelativeOriginalPath()
    {
        // For a root the argument is null, so the full original path is returned.
        return getRelativeOriginalPath( _parent );
    }

    /**
     * Returns true if this is an ancestor of the given node.
     * 
     * @param node: the node to check
     * @return true if this is an ancestor of the given node.
     */
    public boolean isAncestorOf( REMNode node )
    {
        // The walk starts from the node's parent, so a node is never its own ancestor, and a root
        // argument always gives false.
        REMNode parent = node.getParent();
        while (parent != null && parent != this) {
            parent = parent.getParent();
        }
        if (parent == this) {
            return true;
        }
        return false;
    }

    /**
     * Reads the relative original path according to the given node, which must be an ascendant of this node. If the
     * given node is null, obtains the complete path.
     * 
     * @param node, the ascendant node from which we obtain the relative path.
     * @return the relative path which applies to the given node.
     * @throws IllegalArgumentException if the given node is not an ascendant of this node.
     */
    public String getRelativeOriginalPath( REMNode node )
    {
        if (node == null) {
            return getOriginalPath();
        }
        // Test if the given parem is a node in our line
        if (node.isAncestorOf( this )) {
            // Same prefix cut as getRelativeAvroLoc, applied to original paths.
            String nodeOriginalPath = node.getOriginalPath();

            return _originalPath.substring( nodeOriginalPath.length() );
        }
        // Also thrown when node is this node itself, because isAncestorOf excludes it.
        throw new IllegalArgumentException( Messages.getMessage( "AvroFlattener.model.REMNode.invalidAncestor",
                node.getOriginalPath(), getOriginalPath() ) );
    };

    /**
     * Visitor mecanism : accept the visistor and invokes the correct visitMethod.
     * 
     * @param visitor
     * @return The evaluation result of the visitor.
     */
    public <T> T accept( REMVisitor<T> visitor )
    {
        T result = null;
        // Every AvroType value dispatches. The visitor's result is returned unchanged, so
        // BaseREMVisitor's stop flag reaches the caller.
        switch (_avroType) {
            case RECORD:
                result = visitor.visitRecord( this );
                break;
            case ARRAY:
                result = visitor.visitArray( this );
                break;
            case MAP:
                result = visitor.visitMap( this );
                break;
            case UNION:
                result = visitor.visitUnion( this );
                break;
        }
        return result;
    }

    @Override
    public String toString()
    {
        // Shows only the type and location; the counts are in the export methods.
        return new StringBuilder().append( "REMNode [avroType=" ).append( _avroType ).append( ", avroLoc=" ).append( _avroLoc ).append( "]" ).toString();
    }

    /**
     * Exports this node values as a String (delimited). The values are put in an {@link StringBuilder} that is the
     * building accumulator. This method also exports the descendants of this node, recursively.
     * 
     * In order to get the full export of any node, call this method on the root of the tree.
     * 
     * @param buf, the StringBuilder that we populate with this value.
     */
    public void exportAsString( StringBuilder buf )
    {
        exportAsString( buf, false );
    }

    /**
     * Exports this node values as a String (delimited). The values are put in a {@link StringBuilder} that is the
     * building accumulator. This method also exports the descendants of this node, recursively.
     * 
     * In order to get the full export of any node, call this method on the root of the tree.
     * 
     * @param buf, the StringBuilder that we populate with this value.
     */
    public void exportAsString( StringBuilder buf, boolean fullExport )
    {
        // Writes one line per node: depth;avroLoc;type;primitives;generated columns;max
        // occurs;inPivot. Columns and occurs print "-" unless the node is an array or map. For
        // example, an unpivoted root record with 3 primitives starts "0;" and ends
        // ";RECORD;3;-;-;false".
        buf.append( getDepth() );
        buf.append( SEP );
        buf.append( _avroLoc );
        buf.append( SEP );
        buf.append( _avroType );
        buf.append( SEP );
        buf.append( getPrimitiveNumber() );
        buf.append( SEP );
        buf.append( isRepeatableElement() ? getGeneratedColumns() : "-" );
        buf.append( SEP );
        buf.append( isRepeatableElement() ? getMaxOccurs() : "-" );
        buf.append( SEP );
        buf.append( isInPivot() );

        buf.append( "\n" );
        // Children follow their parent, depth first, in insertion order.
        for (REMNode child : _children) {

            child.exportAsString( buf, fullExport );
        }

    }

    /**
     * Export this node descendants in a form that is readable by humans.
     * 
     * @param buf, the StringBuilder accumulator.
     */
    public void exportAsReadableString( StringBuilder buf )
    {
        // Four spaces per depth level, so a node at depth 2 starts with 8 spaces.
        for (int i = 0; i < _depth; i++) {
            buf.append( TAB );
        }
        buf.append( _avroLoc );
        buf.append( " [" );
        buf.append( "avroType=" );
        buf.append( _avroType );
        buf.append( ", primitives=" );
        buf.append( getPrimitiveNumber() );
        buf.append( ", inPivot=" );
        buf.append( isInPivot() );
        buf.append( ", generated columns=" );
        buf.append( getGeneratedColumns() );
        buf.append( ", weight=" );
        buf.append( getWeight() );
        // The limit is printed only for arrays and maps, the types where it can differ from 1.
        if (isRepeatableElement()) {
            buf.append( ", limit=" );
            buf.append( getMaxOccurs() );
        }
        buf.append( "]" );
        buf.append( "\n" );
        for (REMNode child : _children) {

            child.exportAsReadableString( buf );
        }
    }

    /**
     * Avro type that a REMNode can have. This enum is similar to {@link org.apache.avro.Schema.Type} but only
     * maintains the "interesting" ones.
     * 
     */
    public enum AvroType
    {
        /**
         * Only structural types get nodes. Primitives are counted on nodes, and NULL is ignored by
         * the builder.
         */
        RECORD,
        ARRAY,
        MAP,
        UNION;

    }

}
