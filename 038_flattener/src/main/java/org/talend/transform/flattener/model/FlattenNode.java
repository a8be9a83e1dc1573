/*
 * Base of the flattening tree, where each node holds a parent link, ordered children, an Avro
 * location and original path that extend the parent's value, and counters of the primitives
 * beneath it. Selection and gray state are not stored here but derived recursively from those
 * counters and the children, while PrimitiveNode keeps its own flag and pushes count changes up to
 * its ancestors. Visitors reach the concrete type through accept, and subclasses build copies by
 * passing a fresh instance to copy(FlattenNode). Two text exports walk the subtree depth-first in
 * child order.
 */
package org.talend.transform.flattener.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.talend.transform.flattener.Messages;

public abstract class FlattenNode {

	/**
	 * Assigned once by the constructor; there is no setter.
	 */
	protected int _uid;
	protected boolean _isInPivot = false;
	protected FlattenNode _parent;
	protected int _depth;
	protected String _avroLoc;
	protected String _originalName;
	protected String _originalPath;
	protected List<FlattenNode> _children = new ArrayList<>();
	/**
	 * Counts all primitives under this node, while _currentPrimitiveNumber counts only the
	 * selected ones; isGrayed compares the two.
	 */
	protected int _primitiveNumber;
	protected int _currentPrimitiveNumber;
	protected int _totalPrimitiveNumber;
	// whether this node only wraps a primitive node
	protected boolean _primitiveWrapper = false;

	/**
	 * SEP separates the fields of one exportAsString line, and TAB is one indent level per depth
	 * in the readable export.
	 */
	protected final static String SEP = ";";
	protected final static String TAB = "    ";

	protected FlattenNode(int uid) {
		this._uid = uid;
	}

	public int getUID() {
		return this._uid;
	}

	/**
	 * Double dispatch: each subclass calls the visitor method matching its own kind and returns
	 * that method's result.
	 */
	protected abstract <T> T accept(REMVisitor<T> visitor);

	/**
	 * Return whether this node has selected children (and primitives).
	 *
	 * @return
	 */
	public boolean isSelected() {
		// Recursion through hasSelectedChild ends at PrimitiveNode, which answers from its own
		// flag, so a node is selected if any primitive counted on it or anywhere below it is
		// selected.
		if (this._currentPrimitiveNumber > 0 || this.hasSelectedChild()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Propagate the selection state to all children.
	 *
	 * @param _selected
	 */
	public void setSelected(boolean _selected) {
		// Non-primitive nodes keep no flag, so the call only has an effect at PrimitiveNode
		// leaves, which adjust the ancestors' counts themselves.
		for (FlattenNode child : getChildren()) {
			child.setSelected(_selected);
		}
	}

	/**
	 * Return whether this node has grayed children (and primitives).
	 *
	 * @return
	 */
	public boolean isGrayed() {
		// true if not all primitives are selected
		if (this._currentPrimitiveNumber < this._primitiveNumber || this.hasGrayedChild()) {
			// For example, 3 of 5 primitives selected makes the node gray. A node whose counters
			// are equal and whose children are not gray is not gray, even when nothing at all is
			// selected.
			return true;
		} else {
			return false;
		}
	}

	public boolean isInPivot() {
		return _isInPivot;
	}

	public void setInPivot(boolean isInpivot) {
		this._isInPivot = isInpivot;
	}

	public FlattenNode getParent() {
		return _parent;
	}

	public void setParent(FlattenNode parent) {
		this._parent = parent;
	}

	public boolean hasParent() {
		if (_parent != null) {
			return true;
		}
		return false;
	}

	/**
	 * Return the nearest parent REMNode.
	 * @return
	 */
	public REMNode getParentREMNode() {
		// Walks upward past every ancestor that is not a REMNode, and returns null when the chain
		// ends without finding one.
		FlattenNode parent = getParent();
		while (parent != null && !(parent instanceof REMNode)) {
			parent = parent.getParent();
		}
		if (parent instanceof REMNode) {
			return (REMNode) parent;
		} else {
			return null;
		}
	}

	public boolean isRoot() {
		if (_parent == null) {
			return true;
		}
		return false;
	}

	/**
	 * Climbs until it reaches the ancestor whose own parent is null, which is the topmost node.
	 */
	public FlattenNode getRoot() {
		if (isRoot()) {
			return this;
		}
		FlattenNode parent = getParent();
		while (parent != null && parent.getParent() != null) {
			parent = parent.getParent();
		}
		return parent;
	}

	public int getDepth() {
		return _depth;
	}

	public void setDepth(int depth) {
		this._depth = depth;
	}

	public String getAvroLoc() {
		return _avroLoc;
	}

	public void setAvroLoc(String avroLoc) {
		this._avroLoc = avroLoc;
	}

	public String getOriginalName() {
		return _originalName;
	}

	public void setOriginalName(String originalName) {
		this._originalName = originalName;
	}

	public String getOriginalPath() {
		return _originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this._originalPath = originalPath;
	}

	public List<FlattenNode> getChildren() {
		return _children;
	}

	public void setChildren(List<FlattenNode> children) {
		this._children = children;
	}

	public FlattenNode getChild(int index) {
		return _children.get(index);
	}

	public void addChild(FlattenNode child) {
		this._children.add(child);
	}

	public void removeChild(FlattenNode child) {
		this._children.remove(child);
	}

	public int getChildrenSize() {
		return _children.size();
	}

	public boolean hasChildren() {
		if (_children.size() > 0) {
			return true;
		}
		return false;
	}

	public abstract boolean isRepeatableElement();

	/**
	 * Relies on the parent's location being a prefix of this one; for example, parent "/a" and
	 * child "/a/b" give "/b". The root returns its full location.
	 */
	public String getRelativeAvroLoc() {
		if (this._parent == null) {
			return this.getAvroLoc();
		} else {
			String parentAvroLoc = this._parent.getAvroLoc();
			return this._avroLoc.substring(parentAvroLoc.length());
		}
	}

	/**
	 * return number of primitives under this node
	 *
	 * @return
	 */
	public int getPrimitiveNumber() {
		return _primitiveNumber;
	}

	public void setPrimitiveNumber(int primitiveNumber) {
		this._primitiveNumber = primitiveNumber;
	}

	/**
	 * Add a selected primitive to this node.
	 *
	 */
	public void addPrimitive() {
		// A newly added primitive counts as both present and selected, so it does not make the
		// node gray.
		this._primitiveNumber++;
		this._currentPrimitiveNumber++;
	}

	/**
	 * Return the number of selected primitives under this node.
	 *
	 * @return
	 */
	public int getCurrentPrimitiveNumber() {
		return this._currentPrimitiveNumber;
	}

	/**
	 * The argument may be negative: PrimitiveNode passes -1 when a primitive is deselected.
	 */
	public void incrementCurrentPrimitive(int nbr) {
		this._currentPrimitiveNumber += nbr;
	}

	public void setCurrentPrimitive(int nbr) {
		this._currentPrimitiveNumber = nbr;
	}

	public int getTotalPrimitiveNumber() {
		return _totalPrimitiveNumber;
	}

	public void setTotalPrimitiveNumber(int totalPrimitiveNumber) {
		this._totalPrimitiveNumber = totalPrimitiveNumber;
	}

	/**
	 * A REMNode with no children is a leaf; otherwise a node is a leaf only when no REMNode
	 * appears anywhere in its subtree. This means a childless node of another kind also counts as
	 * a leaf.
	 */
	public boolean isREMNodeLeaf() {
		if (this._children.isEmpty() && this instanceof REMNode) {
			return true;
		} else {
			if (hasREMNodeChild()) {
				return false;
			} else {
				return true;
			}
		}
	}

	public boolean hasREMNodeChild() {
		for (int i = 0; i < getChildrenSize(); i++) {
			if (hasREMNodeChild(getChild(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first search that includes the given node itself and stops at the first REMNode found.
	 */
	private boolean hasREMNodeChild(FlattenNode node) {
		if (node instanceof REMNode) {
			return true;
		} else {
			for (int i = 0; i < node.getChildrenSize(); i++) {
				if (hasREMNodeChild(node.getChild(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Return the original path compared to the given node. The given node is
	 * supposed to be an ancestor of this node.
	 * @param node
	 * @return
	 */
	public String getRelativeOriginalPath(FlattenNode node) {
		// A null ancestor yields the full original path, which is what the root gets through
		// getRelativeOriginalPath(). For example, ancestor "/r/a" and this path "/r/a/b/c" give
		// "/b/c". Passing this node or any node that is not a strict ancestor throws
		// IllegalArgumentException.
		if (node == null)
			return getOriginalPath();

		if (node.isAncestorOf(this)) {
			String nodeOriginalPath = node.getOriginalPath();
			return this._originalPath.substring(nodeOriginalPath.length());
		} else {
			throw new IllegalArgumentException(
					Messages.getMessage("AvroFlattener.model.REMNode.invalidAncestor", node.getOriginalPath(),
							this.getOriginalPath()));
		}
	}

	/**
	 * Return true if the given flatten node is a descendant.
	 * @param node
	 * @return
	 */
	public boolean isAncestorOf(FlattenNode node) {
		// The search starts from the given node's parent, so no node counts as its own ancestor.
		FlattenNode parent = node.getParent();
		while (parent != null && parent != this) {
			parent = parent.getParent();
		}
		if (parent == this) {
			return true;
		} else {
			return false;
		}
	}

	public String getRelativeOriginalPath() {
		return getRelativeOriginalPath(_parent);
	}

	public abstract String getType();

	/**
	 * Return children node in pivot or null if there is none.
	 * @return
	 */
	public FlattenNode getChildInPivot() {
		// When several children are in pivot, only the first one in child order is returned.
		for (int i = 0; i < getChildrenSize(); i++) {
			if (getChild(i).isInPivot()) {
				return getChild(i);
			}
		}
		return null;
	}

	public boolean hasGrayedChild() {
		Iterator<FlattenNode> iterator = _children.iterator();
		while (iterator.hasNext()) {
			FlattenNode child = iterator.next();
			if (child.isGrayed()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasSelectedChild() {
		Iterator<FlattenNode> iterator = _children.iterator();
		while (iterator.hasNext()) {
			FlattenNode child = iterator.next();
			if (child.isSelected()) {
				return true;
			}
		}
		return false;
	}

	public boolean isPrimitiveWrapper() {
		return _primitiveWrapper;
	}

	public void setPrimitiveWrapper(boolean primitiveWrapper) {
		this._primitiveWrapper = primitiveWrapper;
	}

	public abstract boolean isOutput();

	public abstract int getMaxOccurs();

	/**
	 * Create a copy of this node without its children and parents.
	 * @return
	 */
	public abstract FlattenNode copy();

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [avroType=" + getType() + ", avroLoc=" + _avroLoc + "]";
	}

	public void exportAsString(StringBuilder buf) {
		// This is not a full export, so PrimitiveNode lines are omitted.
		exportAsString(buf, false);
	}

	public void exportAsReadableString(StringBuilder buf) {
		exportAsReadableString(buf, true);
	}

	public void exportAsReadableString(StringBuilder buf, boolean exportChildren) {
		// Preset flags: primitive nodes are skipped, original name, original path, depth and
		// output are left out, and avroType, primitives, generated columns, weight, limit and
		// inPivot are shown.
		exportAsReadableString(buf, false, true, false, false, true, true, true, true, true, false, false,
				exportChildren);
	}

	/**
	 * Writes the comma separator before every field except the first; callers pass addSep to track
	 * this.
	 */
	protected void sep(boolean add, StringBuilder buf) {
		if (add) {
			buf.append(", ");
		}
	}

	/**
	 * Copies only scalar state into a node that the subclass has already built, leaving its parent
	 * and children unset. It returns the same instance so that copy() can return it directly.
	 */
	public FlattenNode copy(FlattenNode node) {
		node.setAvroLoc(this._avroLoc);
		node.setOriginalName(this._originalName);
		node.setOriginalPath(this._originalPath);

		node.setDepth(_depth);
		node.setInPivot(isInPivot());
		node.setCurrentPrimitive(getCurrentPrimitiveNumber());
		node.setPrimitiveNumber(this._primitiveNumber);
		node.setPrimitiveWrapper(this._primitiveWrapper);

		return node;
	}

	/**
	 * Do not use this method in order to display the REMNode tree but
	 * {@link #exportAsReadableString(StringBuilder)} instead.
	 * @param buf
	 */
	public void exportAsString(StringBuilder buf, boolean fullExport) {
		// Writes one line per node in the form
		// depth;avroLoc;type;primitives;generatedColumns;maxOccurs;inPivot, with "-" in the two
		// repeatable-only columns. The cast requires every repeatable element to be a REMNode.
		buf.append(getDepth());
		buf.append(SEP);
		buf.append(_avroLoc);
		buf.append(SEP);
		buf.append(getType());
		buf.append(SEP);
		buf.append(getPrimitiveNumber());
		buf.append(SEP);
		buf.append(this.isRepeatableElement() ? ((REMNode) this).getGeneratedColumns() : "-");
		buf.append(SEP);
		buf.append(this.isRepeatableElement() ? getMaxOccurs() : "-");
		buf.append(SEP);
		buf.append(this.isInPivot());
		buf.append("\n");
		for (FlattenNode child : _children) {
			child.exportAsString(buf, fullExport);
		}
	}

	/**
	 * Export the REMNode tree.
	 * @param buf
	 * @param fullExport {@code true} to also export primitive nodes
	 * @param avroType
	 * @param originalName
	 * @param originalPath
	 * @param primitive
	 * @param genCol
	 * @param weight
	 * @param limit
	 * @param pivot
	 * @param depth
	 * @param output
	 * @param exportChildren
	 */
	public void exportAsReadableString(StringBuilder buf, boolean fullExport, boolean avroType, boolean originalName,
			boolean originalPath, boolean primitive, boolean genCol, boolean weight, boolean limit, boolean pivot,
			boolean depth, boolean output, boolean exportChildren) {
		// Indentation is applied only in tree exports, so a single node's line starts at column
		// zero.
		if (exportChildren) {
			for (int i = 0; i < _depth; i++) {
				buf.append(TAB);
			}
		}
		buf.append(_avroLoc);
		buf.append(" [");
		boolean addSep = false;
		if (avroType) {
			buf.append("avroType=");
			buf.append(this.getType());
			addSep = true;
		}
		if (originalName) {
			sep(addSep, buf);
			buf.append("original name=");
			buf.append(getOriginalName());
			addSep = true;
		}
		if (originalPath) {
			sep(addSep, buf);
			buf.append("original path=");
			buf.append(getOriginalPath());
			addSep = true;
		}
		if (primitive) {
			sep(addSep, buf);
			buf.append("primitives=");
			buf.append(getPrimitiveNumber());
			addSep = true;
		}
		if (pivot) {
			sep(addSep, buf);
			buf.append("inPivot=");
			buf.append(isInPivot());
			addSep = true;
		}
		// Generated columns and weight are printed only for REMNode instances, and limit only for
		// repeatable elements.
		if (genCol && this instanceof REMNode) {
			sep(addSep, buf);
			buf.append("generated columns=");
			buf.append(((REMNode) this).getGeneratedColumns());
			addSep = true;
		}
		if (weight && this instanceof REMNode) {
			sep(addSep, buf);
			buf.append("weight=");
			buf.append(((REMNode) this).getWeight());
			addSep = true;
		}
		if (limit && this.isRepeatableElement()) {
			sep(addSep, buf);
			buf.append("limit=");
			buf.append(getMaxOccurs());
			addSep = true;
		}
		if (depth) {
			sep(addSep, buf);
			buf.append("depth=");
			buf.append(getDepth());
			addSep = true;
		}
		if (output) {
			sep(addSep, buf);
			buf.append("output=");
			buf.append(this.isOutput());
			addSep = true;
		}
		buf.append("]");
		buf.append("\n");
		if (exportChildren) {
			// Each child receives the same flags, so the whole subtree uses one format.
			for (FlattenNode child : _children) {
				child.exportAsReadableString(buf, fullExport, avroType, originalName, originalPath, primitive, genCol,
						weight, limit, pivot, depth, output, exportChildren);
			}
		}
	}
}
