// Stand-in for the DSQL language library (not served): a visitor that walks every child and returns the result of
// mergeValues over the children's results (getDefaultValue, null, for leaves).
package org.talend.maplang.el.parser.model;

import java.util.List;

import org.talend.maplang.el.parser.DslContent;

public class BaseExprModelVisitor<T> implements ExprModelVisitor<T> {

	/** Which parts of IF_THEN_ELSE and SWITCH nodes are walked. */
	public enum ConditionalExprVisitPolicy {
		/** conditions and branches */
		ALL,
		/** the conditions only */
		CONDITION,
		/** the branches (then, else, case results, default) only */
		THEN,
		/** neither */
		NONE
	}

	private final ConditionalExprVisitPolicy conditionalExprVisitPolicy;
	private DslContent dslContent;

	public BaseExprModelVisitor() {
		this(ConditionalExprVisitPolicy.ALL);
	}

	public BaseExprModelVisitor(ConditionalExprVisitPolicy conditionalExprVisitPolicy) {
		this.conditionalExprVisitPolicy = conditionalExprVisitPolicy;
	}

	/** The text the visited tree was parsed from. */
	public void setDslContent(DslContent dslContent) {
		this.dslContent = dslContent;
	}

	public DslContent getDslContent() {
		return dslContent;
	}

	public ConditionalExprVisitPolicy getConditionalExprVisitPolicy() {
		return conditionalExprVisitPolicy;
	}

	/** The result of a node that gives none (a leaf), and the start of a merge over children. */
	protected T getDefaultValue() {
		return null;
	}

	protected T mergeValues(T result1, T result2) {
		return result1 != null ? result1 : result2;
	}

	protected T visitChildren(ELNode node) {
		T result = getDefaultValue();
		for (ELNode child : node.getChildren()) {
			result = mergeValues(result, child.accept(this));
		}
		return result;
	}

	protected T visitConditional(ELNode node) {
		T result = getDefaultValue();
		for (ELNode child : node.getChildren()) {
			boolean condition = child.getType() == ELNodeType.CONDITION;
			boolean visit;
			switch (conditionalExprVisitPolicy) {
			case ALL:
				visit = true;
				break;
			case CONDITION:
				visit = condition || child.getType() == ELNodeType.CASE;
				break;
			case THEN:
				visit = !condition;
				break;
			default:
				visit = false;
			}
			if (!visit) {
				continue;
			}
			if (child.getType() == ELNodeType.CASE) {
				List<ELNode> parts = child.getChildren();
				for (int i = 0; i < parts.size(); i++) {
					boolean caseValue = i < parts.size() - 1;
					if (conditionalExprVisitPolicy == ConditionalExprVisitPolicy.ALL
							|| (caseValue == (conditionalExprVisitPolicy == ConditionalExprVisitPolicy.CONDITION))) {
						result = mergeValues(result, parts.get(i).accept(this));
					}
				}
			} else {
				result = mergeValues(result, visitChildren(child));
			}
		}
		return result;
	}

	@Override
	public T visitRoot(ELNode node) {
		return visitChildren(node);
	}

	@Override
	public T visitBlock(ELNode node) {
		return visitChildren(node);
	}

	@Override
	public T visitLiteral(ELNode node) {
		return getDefaultValue();
	}

	@Override
	public T visitArray(ELNode node) {
		return visitChildren(node);
	}

	@Override
	public T visitCompOp(ELNode node) {
		return visitChildren(node);
	}

	@Override
	public T visitAddOp(ELNode node) {
		return visitChildren(node);
	}

	@Override
	public T visitMultOp(ELNode node) {
		return visitChildren(node);
	}

	@Override
	public T visitLogicalOp(ELNode node) {
		return visitChildren(node);
	}

	@Override
	public T visitNot(ELNode node) {
		return visitChildren(node);
	}

	@Override
	public T visitAssignment(ELNode node) {
		return visitChildren(node);
	}

	@Override
	public T visitVariable(ELNode node) {
		return getDefaultValue();
	}

	@Override
	public T visitHPath(ELNode node) {
		return getDefaultValue();
	}

	@Override
	public T visitFunctionCall(ELNode node) {
		return visitChildren(node);
	}

	@Override
	public T visitExternal(ELNode node) {
		return visitChildren(node);
	}

	@Override
	public T visitIfThenElse(ELNode node) {
		return visitConditional(node);
	}

	@Override
	public T visitSwitchCases(ELNode node) {
		return visitConditional(node);
	}
}
