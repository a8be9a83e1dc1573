/*
 * Indexes a tree of REMNode objects by original path and answers lookups over it. Nodes can be
 * found by original path (cache first, then a tree walk) or by Avro location (tree walk only). The
 * pivot is found by following the chain of in-pivot nodes down from the root. Visitors are
 * dispatched through the root. A separate reference pivot is only stored and returned.
 */
package org.talend.transform.avro.flattener.model;

import java.util.HashMap;
import java.util.Map;

public class RepeatableElementModel {

	private REMNode _root;
	/**
	 * Set by callers; independent of the pivot computed from in-pivot flags.
	 */
	private REMNode _referencePivot;

	private Map<String, REMNode> _cache = new HashMap<>();

	public RepeatableElementModel(REMNode root) {
		_root = root;

		buildCache(root);
	}

	private void buildCache(REMNode root) {
		populateCache(root);
	}

	/**
	 * Pre-order walk; if two nodes share an original path, the one visited later replaces the
	 * earlier entry.
	 */
	private void populateCache(REMNode node) {
		_cache.put(node.getOriginalPath(), node);
		for (int i = 0, size = node.getChildrenSize(); i < size; i++) {
			populateCache(node.getChild(i));
		}
	}

	/**
	 * Counts distinct path keys, not nodes, and findNodeWithPath can add entries.
	 */
	public int getSize() {
		return _cache.size();
	}

	public REMNode getRoot() {
		return _root;
	}

	public <T> T accept(REMVisitor<T> visitor) {
		return _root.accept(visitor);
	}

	public REMNode findNodeWithAvroLoc(String avroLoc) {
		return findNodeWithAvroLoc(_root, avroLoc);
	}

	/**
	 * Depth-first pre-order search: the first match wins and null means none; results are not
	 * cached, so each call walks the tree.
	 */
	private REMNode findNodeWithAvroLoc(REMNode node, String avroLoc) {
		if (node.getAvroLoc().equals(avroLoc)) {
			return node;
		}

		for (int i = 0, size = node.getChildrenSize(); i < size; i++) {
			REMNode theNode = findNodeWithAvroLoc(node.getChild(i), avroLoc);
			if (theNode != null) {
				return theNode;
			}
		}

		return null;
	}

	public REMNode findNodeWithPath(String path) {
		REMNode node = _cache.get(path);
		// On a cache miss, walks the tree and stores any hit so a repeat skips the walk; misses
		// are not cached.
		if (node == null) {
			node = findNodeWithPath(_root, path);
			if (node != null) {
				_cache.put(path, node);
			}
		}
		return node;
	}

	private REMNode findNodeWithPath(REMNode node, String path) {
		if (node.getOriginalPath().equals(path)) {
			return node;
		}

		for (int i = 0, size = node.getChildrenSize(); i < size; i++) {
			REMNode theNode = findNodeWithPath(node.getChild(i), path);
			if (theNode != null) {
				return theNode;
			}
		}

		return null;
	}

	public boolean hasPivot() {
		return _root.isInPivot();
	}

	public REMNode getPivot() {
		// Without the root in the pivot, no pivot exists and the result is null.
		if (_root.isInPivot()) {
			return getPivot(_root);
		} else {
			return null;
		}
	}

	/**
	 * At each level, follows the first in-pivot child and returns the node none of whose children
	 * are in the pivot. Example: a root, its in-pivot child 2, and that child's in-pivot child 0
	 * with no in-pivot children: the result is the grandchild.
	 */
	private REMNode getPivot(REMNode node) {
		for (int i = 0, size = node.getChildrenSize(); i < size; i++) {
			REMNode child = node.getChild(i);
			if (child.isInPivot()) {
				return getPivot(child);
			}
		}
		return node;
	}

	public void setReferencePivot(REMNode refPivot) {
		_referencePivot = refPivot;
	}

	public boolean hasReferencePivot() {
		if (_referencePivot != null) {
			return true;
		}
		return false;
	}

	public REMNode getReferencePivot() {
		return _referencePivot;
	}

}
