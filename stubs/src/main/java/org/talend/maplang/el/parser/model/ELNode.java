// Stand-in for the DSQL language library (not served): one node of an expression tree, with its kind, image,
// children, range in the source text and tags.
package org.talend.maplang.el.parser.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.Range;

public class ELNode {

	private ELNodeType type;
	private String image;
	private final List<ELNode> children = new ArrayList<>();
	private ELNode parent;
	private Range range;
	private DslContent dslContent;
	private Set<String> tags;
	/** The value type inferred for the node, when a checker sets one. */
	private Object elemType;

	public ELNode(ELNodeType type) {
		this(type, null);
	}

	public ELNode(ELNodeType type, String image) {
		this.type = type;
		this.image = image;
	}

	public ELNodeType getType() {
		return type;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public ELNode getParent() {
		return parent;
	}

	public boolean isRoot() {
		return type == ELNodeType.ROOT;
	}

	public void addChild(ELNode child) {
		children.add(child);
		child.parent = this;
	}

	public void setChild(int index, ELNode child) {
		children.set(index, child);
		child.parent = this;
	}

	public ELNode getChild(int index) {
		return children.get(index);
	}

	public List<ELNode> getChildren() {
		return Collections.unmodifiableList(children);
	}

	public List<ELNode> getChildren(ELNodeType childType) {
		List<ELNode> result = new ArrayList<>();
		for (ELNode child : children) {
			if (child.type == childType) {
				result.add(child);
			}
		}
		return result;
	}

	public ELNode getFirstChild() {
		return children.isEmpty() ? null : children.get(0);
	}

	/** The first child of one of the types, or null. */
	public ELNode getFirstChild(ELNodeType... childTypes) {
		List<ELNodeType> wanted = Arrays.asList(childTypes);
		for (ELNode child : children) {
			if (wanted.contains(child.type)) {
				return child;
			}
		}
		return null;
	}

	public int getNbrOfChildren() {
		return children.size();
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public boolean hasSingleChild() {
		return children.size() == 1;
	}

	public boolean hasChildOfType(ELNodeType childType) {
		return getFirstChild(childType) != null;
	}

	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public boolean hasRange() {
		return range != null;
	}

	/** The range of the node merged with the full ranges of its children. */
	public Range getFullRange() {
		Range full = range;
		for (ELNode child : children) {
			full = Range.merge(full, child.getFullRange());
		}
		return full;
	}

	public DslContent getDslContent() {
		return dslContent != null || parent == null ? dslContent : parent.getDslContent();
	}

	public void setDslContent(DslContent dslContent) {
		this.dslContent = dslContent;
	}

	public void addTag(String tag) {
		if (tags == null) {
			tags = new LinkedHashSet<>();
		}
		tags.add(tag);
	}

	public boolean hasTag(String tag) {
		return tags != null && tags.contains(tag);
	}

	public boolean hasTags() {
		return tags != null && !tags.isEmpty();
	}

	/** True when the node has every one of the tags. */
	public boolean hasTags(String... wanted) {
		if (tags == null) {
			return false;
		}
		return tags.containsAll(Arrays.asList(wanted));
	}

	public Set<String> getTags() {
		return tags == null ? Collections.emptySet() : Collections.unmodifiableSet(tags);
	}

	public Object getElemType() {
		return elemType;
	}

	public void setElemType(Object elemType) {
		this.elemType = elemType;
	}

	/** Calls the visitor's callback for the kind of this node. */
	public <T> T accept(ExprModelVisitor<T> visitor) {
		switch (type) {
		case ROOT:
			return visitor.visitRoot(this);
		case EXPR_BLOCK:
			return visitor.visitBlock(this);
		case ARRAY:
			return visitor.visitArray(this);
		case EQUAL:
		case NOT_EQUAL:
		case LOWER_THAN:
		case LOWER_OR_EQUAL:
		case GREATER_THAN:
		case GREATER_OR_EQUAL:
			return visitor.visitCompOp(this);
		case PLUS:
		case MINUS:
			return visitor.visitAddOp(this);
		case MULTIPLY:
		case DIVIDE:
		case MODULO:
			return visitor.visitMultOp(this);
		case AND:
		case OR:
			return visitor.visitLogicalOp(this);
		case NOT:
			return visitor.visitNot(this);
		case ASSIGN:
			return visitor.visitAssignment(this);
		case VARIABLE:
			return visitor.visitVariable(this);
		case HPATH:
			return visitor.visitHPath(this);
		case FUNCTION_CALL:
			return visitor.visitFunctionCall(this);
		case EXTERNAL:
			return visitor.visitExternal(this);
		case IF_THEN_ELSE:
			return visitor.visitIfThenElse(this);
		case SWITCH:
			return visitor.visitSwitchCases(this);
		case CONDITION:
		case THEN:
		case ELSE:
		case CASE:
		case DEFAULT:
			return visitor.visitBlock(this);
		case NONE:
			return visitor.visitRoot(this);
		default:
			return visitor.visitLiteral(this);
		}
	}

	@Override
	public String toString() {
		return new DefaultELNodePrinter().prettyPrint(this);
	}
}
