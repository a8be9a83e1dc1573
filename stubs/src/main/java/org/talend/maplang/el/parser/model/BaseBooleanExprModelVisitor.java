// Stand-in for the DSQL language library (not served): a visitor whose result is true when any visited node answers true.
package org.talend.maplang.el.parser.model;

public class BaseBooleanExprModelVisitor extends BaseExprModelVisitor<Boolean> {

	public BaseBooleanExprModelVisitor() {
		super();
	}

	public BaseBooleanExprModelVisitor(ConditionalExprVisitPolicy conditionalExprVisitPolicy) {
		super(conditionalExprVisitPolicy);
	}

	@Override
	protected Boolean mergeValues(Boolean result1, Boolean result2) {
		return Boolean.TRUE.equals(result1) || Boolean.TRUE.equals(result2);
	}

	@Override
	protected Boolean visitChildren(ELNode node) {
		Boolean result = super.visitChildren(node);
		return result != null && result;
	}

	@Override
	protected Boolean visitConditional(ELNode node) {
		Boolean result = super.visitConditional(node);
		return result != null && result;
	}

	@Override
	public Boolean visitLiteral(ELNode node) {
		return false;
	}

	@Override
	public Boolean visitVariable(ELNode node) {
		return false;
	}

	@Override
	public Boolean visitHPath(ELNode node) {
		return false;
	}
}
