// Stand-in for the DSQL language library (not served): finds the aggregation calls of a SELECT's content (not those of its
// sub-queries). A SELECT with FROM, no GROUP BY and an aggregation gives one value: its aggregation context is full.
package org.talend.maplang.mql.interpreter.impl;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.maplang.el.parser.model.BaseBooleanExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.maplang.mql.interpreter.impl.mqlfunction.AggregationContext;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AbstractMqlNode;
import org.talend.maplang.mql.parser.model.ArrayItemNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.AssignNode;
import org.talend.maplang.mql.parser.model.BaseQueryELNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.SelectNode;

public class MqlAggregationContextEvaluator {

	private final ExprLangContext functions;

	/** context null: the built-in functions. */
	public MqlAggregationContextEvaluator(MqlInterpreterContext context) {
		if (context != null) {
			functions = context.getExprLangContext();
		} else {
			functions = new ExprLangContext();
			ExprInterpreterImpl.initContext(functions);
		}
	}

	public AggregationContext getAggregationContext(SelectNode selectNode) {
		boolean aggregation = hasAggregation(selectNode);
		return new AggregationContext(aggregation,
				aggregation && selectNode.hasFromNode() && !selectNode.getFromNode().hasGroupByNode());
	}

	private boolean hasAggregation(AbstractConditionalAssignHolder holder) {
		for (ConditionalAssignContentNode branch : holder.getConditionalAssignContentNodes()) {
			if (hasAggregation(branch.getConditionNode()) || hasAggregation(branch)) {
				return true;
			}
		}
		return holder.hasAssignContentNode() && hasAggregation(holder.getAssignContentNode());
	}

	private boolean hasAggregation(AssignContentNode content) {
		if (content.hasExpressionNode()) {
			return hasAggregation(content.getExpressionNode().getELNode());
		}
		if (content.hasBlockNode()) {
			for (AbstractMqlNode node : content.getBlockNode().getMqlNodes()) {
				if (node instanceof AssignNode && hasAggregation((AssignNode) node)) {
					return true;
				}
			}
		}
		if (content.hasArrayNode()) {
			for (ArrayItemNode item : content.getArrayNode().getItemNodes()) {
				if (hasAggregation(item)) {
					return true;
				}
			}
		}
		return content.hasMultiConditionAssignContentNode() && hasAggregation(content.getMultiCondAssignContentNode());
	}

	/** True when the expression calls an aggregation outside sub-queries. */
	public boolean hasAggregation(ELNode node) {
		if (node == null) {
			return false;
		}
		return node.accept(new BaseBooleanExprModelVisitor() {
			@Override
			public Boolean visitFunctionCall(ELNode call) {
				ExprLangFunction function = functions.getFunction(call.getImage());
				if (function instanceof QueryLangFunction && ((QueryLangFunction) function)
						.isAggregation(call.getChildren().toArray(new ELNode[0]))) {
					return true;
				}
				return visitChildren(call);
			}

			@Override
			public Boolean visitExternal(ELNode external) {
				return !(external instanceof BaseQueryELNode) && visitChildren(external);
			}
		});
	}
}
