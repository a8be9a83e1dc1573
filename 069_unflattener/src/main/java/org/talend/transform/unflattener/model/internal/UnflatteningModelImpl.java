/*
 * Holds the root of a tree of node objects plus the input row name, and answers every query by
 * recursively walking getChildren() from that root. Path lookup splits a "/"-separated path into
 * segments and matches names level by level, while original-path search, size counting and type
 * checks visit each descendant below the root. setRoot must be called before queries, as most of
 * them dereference root without a null check. Node paths are cached lazily, so resetPath clears a
 * subtree's caches after names or parents change.
 */
package org.talend.transform.unflattener.model.internal;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;

public class UnflatteningModelImpl implements UnflatteningModel {

	private UnflatNodeImpl root;
	
	private String rowName;
	
	public void setRoot(UnflatNodeImpl root) {
		this.root = root;
	}

	@Override
	public UnflatNode getRoot() {
		return this.root;
	}
	
	public void setInputRowName(String rowName) {
		this.rowName = rowName;
	}
	
	@Override
	public String getInputRowName() {
		return this.rowName;
	}

	@Override
	public List<UnflatNode> getNodes(UnflatNode.Type type) {
		List<UnflatNode> nodes = new ArrayList<>();
		populateNodes(type, this.root, nodes);
		return nodes;
	}
	
    /**
     * Pre-order walk that includes the starting node itself, so the root can appear in the result.
     */
    protected void populateNodes(UnflatNode.Type type, UnflatNode node, List<UnflatNode> nodes) {
        if ( node.getType() == type ) {
			nodes.add( node );
		}

        if ( node.hasChildren() ) {
			for (UnflatNode child : node.getChildren()) {
				populateNodes( type, child, nodes );
			}
		}
    }

	/**
	 * Example: root named "r" with path "/r" and "/r/a/b" asked; indexOf("/", 1) is 2, segment "r"
	 * matches the root name, and search continues in its children from index 3. Null, empty, or
	 * single-segment paths other than the root's own path throw.
	 */
	@Override
	public UnflatNode getNodeWithPath(String currentPath) {
		if (currentPath==null || currentPath.isEmpty()) {
			throw new UnflatteningUnknownElementException(Messages.getMessage("Unflattener.model.unknownElementPath", currentPath)); //$NON-NLS-1$
		}
		if (currentPath.equals(this.root.getPath())) {
			return this.root;
		}
		int endIndex = currentPath.indexOf("/", 1);
		if (endIndex == -1) {
			throw new UnflatteningUnknownElementException(Messages.getMessage("Unflattener.model.unknownElementPath", currentPath)); //$NON-NLS-1$
		}
		String segment = currentPath.substring(1, endIndex);
		if (segment.equals(this.root.getName())) {
			return getNodeWithPath(currentPath, this.root.getChildren(), endIndex + 1);
		}
		throw new UnflatteningUnknownElementException(Messages.getMessage("Unflattener.model.unknownElementPath", currentPath)); //$NON-NLS-1$
	}
	
	/**
	 * A child whose cached path equals the whole path is returned; otherwise the segment from
	 * fromIndex up to the next "/" is compared with its name to pick the branch. Tracing "/r/a/b"
	 * from 3: segment "a" selects child "a", then from 5 there is no further "/", so only a full
	 * path match on "b" succeeds.
	 */
	private UnflatNode getNodeWithPath(String currentPath, List<UnflatNode> nodes, int fromIndex) {
		// Find the element in the children list.
		for (UnflatNode child:nodes) {
			if (child.getPath().equals(currentPath)) {
				return child;
			}
			// Compute segments
			int endIndex = currentPath.indexOf("/", fromIndex + 1);
			if (endIndex == -1) {
				continue;
			}
			String segment = currentPath.substring(fromIndex, endIndex);
			if (segment.equals(child.getName())) {
				return getNodeWithPath(currentPath, child.getChildren(), endIndex + 1);
			}
		}
		throw new UnflatteningUnknownElementException(Messages.getMessage("Unflattener.model.unknownElementPath", currentPath)); //$NON-NLS-1$
	}
	
	public void resetPath(UnflatNode node) {
		// Casting means every node in the subtree must be an UnflatNodeImpl, or this throws
		// ClassCastException.
		UnflatNodeImpl n = (UnflatNodeImpl) node;
		n.setPath(null);
		for (UnflatNode child: node.getChildren()) {
			resetPath(child);
		}
		
		
	}

	/**
	 * The root itself is never tested; only its descendants are searched, and a null argument
	 * matches nothing.
	 */
	@Override
	public List<UnflatNode> getNodesByOriginalPath(String originalPath) {
		List<UnflatNode> result = new ArrayList<>();
		return getNodesByOriginalPath(this.root.getChildren(), originalPath, result);
	}
	
	private List<UnflatNode> getNodesByOriginalPath(List<UnflatNode> nodes, String originalPath, List<UnflatNode> result) {
		for (UnflatNode child : nodes) {
			String path = child.getOriginalPath();
			if (path!=null && path.equals(originalPath)) {
				result.add(child);
			}
			if (child.hasChildren()) {
				getNodesByOriginalPath(child.getChildren(), originalPath, result);
			}
		}
		return result;
	}
	
	/**
	 * Counts every descendant but not the root: a root with two children, one of which has three
	 * children, gives 2 + 3 = 5.
	 */
	@Override
		public int getSize() {
		int size = root.getChildrenSize();
		for (UnflatNode child:root.getChildren()) {
			if (child.hasChildren()) {
				size += getSize(child);
			}
		}
		return size;
	}
	
	private int getSize(UnflatNode node) {
		int size = node.getChildrenSize(); 
		for (UnflatNode child:node.getChildren()) {
			if (child.hasChildren()) {
				size += getSize(child);
			}
		}
		return size;
	}

	/**
	 * Only descendants are tested, so the root's own type never counts; a null or childless root
	 * gives false.
	 */
	@Override
	public boolean hasType(UnflatNode.Type type) {
		if (root != null && root.hasChildren()) {
			return root.getChildren().stream().anyMatch(child -> hasType(type, child));
		}
		return false;
	}
	
	private boolean hasType(UnflatNode.Type type, UnflatNode node) {
		if (node.getType() == type) {
			return true;
		}
		if (node.hasChildren()) {
			return node.getChildren().stream().anyMatch(child -> hasType(type, child));
		}
		return false;
	}

}
