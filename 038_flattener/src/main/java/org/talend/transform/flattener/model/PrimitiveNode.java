/*
 * Leaf of the flattening tree that holds a selection flag and counts as exactly one primitive.
 * Toggling that flag adjusts the selected-primitive counters of its ancestors, up to the nearest
 * repeatable node or the root. It is left out of text exports unless a full export is requested.
 */
package org.talend.transform.flattener.model;

public class PrimitiveNode extends FlattenNode {

	private final String TYPE = "PRIMITIVE";

	/**
	 * Defaults to true, matching addPrimitive, which counts a new primitive as selected.
	 */
	private boolean _selected = true;
	private boolean _attribute = false;

	protected PrimitiveNode(int uid) {
		super(uid);
	}

	@Override
	public boolean isSelected() {
		return this._selected;
	}

	@Override
	public boolean isRepeatableElement() {
		return false;
	}

	@Override
	protected <T> T accept(REMVisitor<T> visitor) {
		return visitor.visitPrimitive(this);
	}

	@Override
	public boolean isInPivot() {
		return false;
	}

	@Override
	public int getPrimitiveNumber() {
		return 1;
	}
	
	@Override
	public int getCurrentPrimitiveNumber() {
		if (_selected) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean isGrayed() {
		return false; // a primitive node is never grayed
	}

	@Override
	public boolean isOutput() {
		return false;
	}

	@Override
	public int getMaxOccurs() {
		return -1;
	}

	public boolean isAttribute() {
		return _attribute;
	}

	public void setAttribute(boolean attribute) {
		this._attribute = attribute;
	}

	@Override
	public void setSelected(boolean selected) {
		// Ancestor counts change only when the flag actually flips, so repeated calls with the
		// same value are not counted twice.
		if (this._selected != selected) {
			this._selected = selected;
			updatePrimitiveNumberToAncestors(getParent(), selected, selected? 1 : -1);
		}
	}

	/**
	 * Updates each ancestor up to and including the first repeatable one or the root, then stops.
	 * For example, deselecting a primitive under a record inside an array gives the record -1 and
	 * the array -1, and nothing above the array changes.
	 */
	private void updatePrimitiveNumberToAncestors(FlattenNode node, boolean selected, int primitiveNodes) {
		if (node == null) {
			return;
		}
		node.incrementCurrentPrimitive(primitiveNodes);
		if (!node.isRepeatableElement() && !node.isRoot()) {
			updatePrimitiveNumberToAncestors(node.getParent(), selected, primitiveNodes);
		} else {
			return; // end when root node or repeatable node
		}
	}

	@Override
	public String getRelativeOriginalPath() {
		// When the parent only wraps this primitive, the path is taken relative to the
		// grandparent, through the parent's own method.
		if (_parent.isPrimitiveWrapper()) {
			// use grand parent
			return _parent.getRelativeOriginalPath();
		} else {
			return getRelativeOriginalPath(this._parent);
		}
	}

	@Override
	public PrimitiveNode copy() {
		PrimitiveNode node = new PrimitiveNode(this._uid);
		// The new node has no parent yet, so setSelected changes only the flag and no ancestor
		// counts.
		node.setSelected(isSelected());
		node.setAttribute(isAttribute());
		return (PrimitiveNode) copy(node);
	}

	@Override
	public void exportAsString(StringBuilder buf, boolean fullExport) {
		if (!fullExport) {
			return;
		}
		super.exportAsString(buf, fullExport);
	}
	
	@Override
	public void exportAsReadableString(StringBuilder buf, boolean fullExport, boolean avroType, boolean originalName,
			boolean originalPath, boolean primitive, boolean genCol, boolean weight, boolean limit, boolean pivot,
			boolean depth, boolean output, boolean exportChildren) {
		if (!fullExport) {
			return;
		}
		super.exportAsReadableString(buf, fullExport, avroType, originalName, originalPath, primitive, genCol, weight,
				limit, pivot, depth, output, exportChildren);
	}

	@Override
	public String getType() {
		return this.TYPE;
	}
}
