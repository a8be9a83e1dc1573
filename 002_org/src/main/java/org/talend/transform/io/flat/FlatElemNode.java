package org.talend.transform.io.flat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.tree.TreePath;

/**
 * Node of a flat-structure tree; a child registers itself in its parent's _children on
 * construction, and _children stays null until the first child arrives.
 */
public class FlatElemNode {

	public final int _id;
	public final String _name;
	public String _elemLocalName;	// without any namespace prefix
	public final String _identifyingPath;
	public final String _avroLoc;
	private FlatElemNode _parent;
	public List<FlatElemNode> _children;
	public final String _structName;
	public int _minSize = -1;
	public int _maxSize = -1;
	public int _occurMinTimes = 1;
	public int _occurMaxTimes = 1;
	public boolean _isVisible = true;
	public boolean _canIterNotRoot;
	public boolean _groupContainer;
	public int _groupType;
	public static final int GROUP_NONE = 0;
	public static final int GROUP_SEQUENCE = 1;
	public static final int GROUP_CHOICE = 2;
	public static final int GROUP_ALL = 3;
	public static final int GROUP_MAP = 6;
	boolean _rowElem;
	int _dataType = 0;
	int _dataFormat = 0;
	public int _decimalPositions;
	public String _initiator;
	public boolean _includeInitiator;
	public String _origInitiator;
	public String _terminator;
	public boolean _includeTerminator;
	public String _release;
	public String _origTerminator;
	public int _column;
	public int _startOffset;
	public boolean _mayTerminateEarly;
	public boolean _hasInvisibleType;
	public String _namespaceUri;
	public String _qName;	// like "{namespace}unit"
	boolean _reportElem = true;
	boolean _readNestedOtherRep;
	public String _isPresentExprAsText;
	public String _loopCountExprAsText;
	public String _offsetExprAsText;
	public String _lengthExprAsText;
	public boolean _isOperand;
	public StopList _stopListTerminator;
	public StopList _stopListInitiator;

	public final String _elemString;

	private FlatElemNode(int id, String name, String avroLoc, FlatElemNode parent, String identifyingPath, String structName) {
		_id = id;
		_name = name;
		_elemLocalName = getLocalPart (_name);
		_avroLoc = avroLoc;
		this._parent = parent;
		this._identifyingPath = identifyingPath;
		// not particularly interesting because it repeats the names of our ancestors + ours as well; keep it short
		_elemString = _identifyingPath;
		_structName = structName;
	}

	public FlatElemNode(String structName, String name, String avroLoc) {
		this(0, name, avroLoc, null, "/" + name, structName);
	}

	/**
	 * The parent must be non-null. The path is computed before this node joins the parent's list,
	 * so the same-name count covers earlier siblings only.
	 */
	public FlatElemNode(int id, String name, FlatElemNode parent, String avroLoc) {
		this(id, name, avroLoc, parent, getIdentifyingPath(name, parent), parent._structName);	// for structName
		if (this._parent._children == null)
			this._parent._children = new ArrayList<>();
		this._parent._children.add(this);
	}

	private static String getIdentifyingPath(String name, FlatElemNode parent) {
		int i = 0;
		// A null list means no siblings yet, so the count stays 0 and no index is appended.
		if (parent._children != null) {		// not there yet if this is first child of parent
			for (FlatElemNode child : parent._children) {
				if (child._name.equals(name))
					++i;
			}
		}
		// Only repeats get a one-based index: under "/rec", children "a", "a", "a" give "/rec/a",
		// "/rec/a[2]", "/rec/a[3]".
		return parent._identifyingPath + "/" + name + (i > 0 ? "[" + (i + 1) + "]" : "");
	}

	// in a QName of the form pp:nnn return nnn without the preceding prefix
	private String getLocalPart(String name) {
		// Splits at the first colon, so "pp:nnn" gives "nnn" and a name without a colon is
		// returned unchanged.
		int pos = name.indexOf(':');
		return pos > -1 ? name.substring(pos + 1) : name;
	}

	public int getIndex(FlatElemNode aChild) {
		if (this._children == null)
			return -1;
		else
			return this._children.indexOf(aChild);
	}

	public FlatElemNode getParent() {
		return this._parent;
	}

	/**
	 * Only the parent link changes; no _children list is updated, so getIndex on the new parent
	 * can still return -1.
	 */
	public void setParent(FlatElemNode parent) {
		this._parent = parent;
	}

	public int getChildCount() {
		return this._children == null ? 0 : this._children.size();
	}

	public FlatElemNode getChildAt(int i) {
		// Null only when there are no children at all; an out-of-range index on an existing list
		// throws.
		return this._children == null ? null : this._children.get(i);
	}

	public Object getName() {
		return this._name;
	}

	public boolean isVisible() {
		return _isVisible;
	}

	/**
	 * 
	 * @return true if this node has an isPresent expression
	 */
	public boolean hasIsPresentExpr() {
		if (this._isPresentExprAsText != null)
			return true;

		return false;
	}

	/**
	 * 
	 * @return true if this node has a loop count expression
	 */
	public boolean hasLoopCountExpr() {
		if (this._loopCountExprAsText != null)
			return true;

		return false;
	}

	/**
	 * 
	 * @return the path from my root to this node, starting with a path element for root
	 */
	public TreePath getVisibleTreePathToRoot() {
		return this.getTreePathToAncestor(null, el -> { return el.isVisible();});
	}

	public TreePath getTreePathToRoot() {
		return this.getTreePathToAncestor(null, el -> { return true;});
	}

	/**
	 * Collects nodes from this upward, excluding ancestor, then rebuilds top-down. Returns null
	 * when the filter or _hasInvisibleType drops every collected node.
	 */
	protected TreePath getTreePathToAncestor(FlatElemNode ancestor, Predicate<FlatElemNode> filter) {
		// Returns a one-node path without applying the filter or the invisible-type check.
		if (ancestor == this)	// root of our tree
			return new TreePath(this);

		/*
		 * normally we wouldn't need to go beyond ancestor, but with the way
		 * I hide 'invisible' node types, ancestor might have an invisible type
		 * and in that case not show up on the final result at all so we
		 * have to look higher then
		 */
		List<FlatElemNode> paths = new ArrayList<>();
		FlatElemNode lookup = this;
		while (lookup != ancestor) {
			if (filter.test(lookup))		// for whatever reason we might want to show/omit something
				paths.add(lookup);
			// Stops at the root so that an ancestor not above this node ends the walk instead of
			// dereferencing null.
			if (lookup.isRoot())
				break;
			lookup = lookup.getParent();	// present nodes still claim invisi nodes as their parents
		}

		// now count down from the last, ignoring invisi nodes entirely
		TreePath treePath = null;
		int len = paths.size();
		for (int i = len-1; i >= 0; --i) {
			FlatElemNode node = paths.get(i);
			if (node._hasInvisibleType)		// these nodes won't be displayed in the GUI
				continue;

			if (treePath == null)
				treePath = new TreePath(node);
			else
				treePath = treePath.pathByAddingChild(node);
		}
		return treePath;
	}

	/**
	 * Am I a root node?
	 * @return true if this node has no parent
	 */
	private boolean isRoot() {
		if (this._parent == null)
			return true;
		else return false;
	}

	/**
	 * Compares ids only; equal ids give false.
	 */
	public boolean follows(FlatElemNode other) {
		if (this._id > other._id)
			return true;
		else return false;
	}

	/**
	 * Direct descendant and myself both count
	 * @param other the potential descendant
	 * @return true if this node is other or one of its ancestors
	 */
	public boolean isAncestorOf(FlatElemNode other) {
		FlatElemNode lookup = other;
		while (lookup != null) {	// have to catch the root node implicitly
			if (lookup == this)
				return true;
			lookup = lookup.getParent();
		}
		return false;
	}

	/**
	 * Find the nearest common ancestor of the current elem and the one given as input.
	 * @param other the elem to compare with
	 * @return the common ancestor of both
	 */
	public FlatElemNode getSharedAncestor(FlatElemNode other) {
		// Walks up from other, and the first node that also contains this is the nearest shared
		// one. Either node counts as its own ancestor.
		FlatElemNode lookup = other;
		while (lookup != null) {	// have to catch the root node implicitly
			if (lookup.isAncestorOf(this))	// lookup knows how to look upwards from its own level
				return lookup;
			lookup = lookup.getParent();
		}
		return null;	// maybe because they live in different Trees
	}

	public String toString() {
		return this._elemString;
	}

	public String getRecordStopLists() {
		StringBuffer sb = new StringBuffer();
		StopListBuilder.traceStopListsString(sb, this);
		return sb.toString();
	}

}
