package org.talend.transform.unflattener.model.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.avro.Schema;
import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.model.UnflatNode;

/**
 * An UnflatNodeImpl represents a node in an unflattening model.
 * It can be for example a RECORD, an ARRAY, a FIELD, or even a GROUP BY node.
 */
public class UnflatNodeImpl implements UnflatNode {

	private static final String SLASH = "/"; //$NON-NLS-1$
	
	/**
	 * The type of the node.
	 */
	private Type type;
	
	/**
	 * The parent node.
	 */
	private UnflatNodeImpl parent;
	
	/**
	 * The children nodes. If it is a leaf, it has no children.
	 */
	private List<UnflatNodeImpl> children;
	
	/**
	 * Original path = the path in the flattened schema definition.
	 */
	private String originalPath;
	
	/**
	 * The original node name before any changes.
	 */
	private String originalName;
	
	/**
	 * The current node name.
	 */
	private String name;
	
	/**
	 * The corresponding GroupBy path.
	 * Is only defined for aggregated nodes.
	 */
	private String groupByPath;
	
	/**
	 * The current path = it includes this node.
	 * Computed when getPath() is called and no path is cached.
	 */
	private String path;

	/**
	 * Primitive type schema (to keep the logical types info).
	 */
	private Schema primitiveSchema;
	
	/**
	 * Unflattening node constructor
	 * 
	 * @param type
	 * @param originalName
	 * @param name
	 * @param originalPath
	 * @param primitiveSchema
	 */
	public UnflatNodeImpl(Type type, String originalName, String name, String originalPath, Schema primitiveSchema) {
		this(type, originalName, name);
		this.originalPath = originalPath;
		this.primitiveSchema = primitiveSchema;
	}

	/**
	 * GroupBy node constructor
	 * 
	 * @param type
	 * @param originalName
	 * @param name
	 * @param groupByPath
	 */
    public UnflatNodeImpl(Type type, String originalName, String name, String groupByPath) {
    	this(type, originalName, name);
    	this.groupByPath = groupByPath;
	}
    
    /**
     * Node constructor
     * 
     * @param type
     * @param originalName
     * @param name
     */
    public UnflatNodeImpl(Type type, String originalName, String name) {
        this.type = type;
        this.originalName = originalName;
        this.name = name;
    }
    
    public void setPrimitiveSchema(Schema primitiveSchema) {
        this.primitiveSchema = primitiveSchema;
    }

    @Override
    public Schema getPrimitiveSchema() {
        return primitiveSchema;
    }

    @Override
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }


    @Override
    public String getOriginalName() {
    	return originalName;
    }

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}


	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	@Override
	public String getOriginalPath() {
		return originalPath;
	}

	/**
	 * The path is computed once and cached. Later calls to setName, setParent or tree moves do not
	 * refresh it, so callers must clear it with setPath(null) or UnflatteningModelImpl.resetPath
	 * on the whole subtree.
	 */
	@Override
	public String getPath() {
		if ( this.path == null )
			this.path = getNewPath();
		return this.path;
	}

	/**
	 * Passing null makes the next getPath rebuild the path from the parent's current path and this
	 * node's current name.
	 */
	public void setPath( String path ) {
		this.path = path;
	}

	@Override
	public String getGroupByPath() {
		return groupByPath;
	}

	/**
	 * The annotation sits above the Javadoc, but it still applies to this method.
	 */
	@Override
	/**
	 * Set the groupByPath to null in order to delete the GroupByPath in this node.
	 */
	public void setGroupByPath(String setGroupByPath) {
		this.groupByPath = setGroupByPath;
	}

	@Override
	public boolean hasParent() {
		if (this.parent!=null) {
			return true;
		}
		return false;
	}

	@Override
	public UnflatNode getParent() {
		return this.parent;
	}

	public void setParent(UnflatNodeImpl parent) {
		this.parent = parent;
	}

	/**
	 * Returns -1 for a node without a parent. Otherwise returns the position of the first child
	 * equal to this node in the parent's list.
	 */
	@Override
	public int getIndexInParent() {
		return ( parent == null) ? -1 : parent.getChildren().indexOf(this);
	}

	@Override
	public boolean hasChildren() {
		if (children!=null && !children.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Callers get a read-only view, or an empty list when no child was ever added. Children can
	 * only be changed through addChild and removeChild.
	 */
	@Override
	public List<UnflatNode> getChildren() {
		return ( children == null ) ? Collections.emptyList() : Collections.unmodifiableList(children);
	}

	/**
	 * The list is created on the first add. This does not set the child's parent, so callers must
	 * also call setParent.
	 */
	public void addChild(UnflatNodeImpl child) {
		if (children==null){
			children = new ArrayList<UnflatNodeImpl>();
		}
		children.add(child);
	}
	
	/**
	 * Only works after addChild(child) has created the list. The index must be between 0 and the
	 * current size.
	 */
	public void addChild(UnflatNodeImpl child, int index) {
		children.add(index, child);
	}


	/**
	 * Returns the child's index before removal, or -1 if it was not present. Throws if no child
	 * was ever added to this node.
	 */
	public int removeChild(UnflatNodeImpl child) {
		if (children==null){
			throw new UnflattenerException(Messages.getMessage("Unflattener.model.unflatNodeImpl.removeChildError")); //$NON-NLS-1$
		}
		int index = children.indexOf(child);
		children.remove(child);
		return index;
	}





	/**
	 * True only for a leaf ARRAY that carries a primitive schema, meaning an array of plain values
	 * rather than records.
	 */
	@Override
	public boolean isPrimitiveArray() {
		if (getChildrenSize() == 0 && isArray() && getPrimitiveSchema()!=null) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isPrimitiveGroupby() {
		if (getChildrenSize() == 0 && isGroupBy() && getPrimitiveSchema()!=null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isArray() {
		if (type==Type.ARRAY) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isRecord() {
		if (type==Type.RECORD) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isField() {
		if (type==Type.FIELD) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isGroupBy() {
		if (type==Type.GROUP_BY) {
			return true;
		}
		return false;
	}

	/**
	 * A node counts as root either by its ROOT type or by having no parent.
	 */
	@Override
	public boolean isRoot() {
		if (this.type==Type.ROOT || this.getParent() == null) {
			return true;
		}
		return false;
	}

	@Override
	public int getChildrenSize() {
		return getChildren().size();
	}

	@Override
	public UnflatNode getChild(int index) {
		return getChildren().get(index);
	}
	
    /**
     * Builds the path of this node from the path of its parent followed by "/" and the name of this node.
     *
     * @return The path of this node.
     */
    private String getNewPath() {
        StringBuilder buf = new StringBuilder();
        if (this.getParent() != null) {
        	String parentPath = this.getParent().getPath();
            buf.append(parentPath != null ? parentPath : ""); //$NON-NLS-1$
        }
        buf.append(SLASH);
        buf.append(getName());
        return buf.toString();
    }
    



	/**
	 * This method works only for the nodes that belong to a GROUP_BY type business model.
	 * It will traverse all the ancestors of the given node and will return the first GROUP_BY type node. 
	 * If the GROUP_BY node was not found in ancestors, it will return null.  
	 */
	public UnflatNode getGroupByTypeParent() {
		UnflatNode parent = getParent();
		if (parent != null && parent.isGroupBy()) {
			return parent;
		}
		return getGroupByTypeParent(parent);
	}
	
	private UnflatNode getGroupByTypeParent(UnflatNode node) {
		if (node == null) {
			return null;
		}
		
		UnflatNode parent = node.getParent();
		if (parent != null && parent.isGroupBy()) {
			return parent;
		}
		return getGroupByTypeParent(parent);
	}
	
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        print(buf, 0);
        return buf.toString();
    }

    public String toString(boolean printOriginalPath) {
        StringBuilder buf = new StringBuilder();
        print(buf, 0, printOriginalPath);
        return buf.toString();
    }

    public void print(StringBuilder buf, int indent) {
    	print(buf, indent, false);
    }

    /**
     * Used to print out the business model.
     */
    public void print(StringBuilder buf, int indent, boolean printOriginalPath) {
        for (int i = 0; i < indent; i++) {
            buf.append("   "); //$NON-NLS-1$
        }
        buf.append(name);
        
        buf.append(" ["); //$NON-NLS-1$
        buf.append(this.type);
        if (printOriginalPath && originalPath != null) {
        	buf.append(", ");
        	buf.append(originalPath);
        }
        if (this.groupByPath != null) {
        	buf.append(", ");
        	buf.append(this.groupByPath);
        }
        if (this.getParent() != null) {
        	buf.append(", ");
        	buf.append(this.getPath());
        }
        buf.append("]");
        buf.append("\n"); //$NON-NLS-1$
        if (children!=null) {
	        for (UnflatNodeImpl child : children) {
	            child.print(buf, indent + 1, printOriginalPath);
	        }
        }
    }
}
