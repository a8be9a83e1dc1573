// Stand-in for the DSQL language library (not served): the aggregation functions min, max, sum, avg, first, last and count.
package org.talend.maplang.mql.interpreter.impl.function;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import org.talend.maplang.el.interpreter.api.ExprEvalVisitor;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.impl.MqlQueryEvaluator;
import org.talend.maplang.mql.interpreter.impl.MqlValues;

public final class MqlAggregationFunctions {

	private MqlAggregationFunctions() {
	}

	public static void register(ExprLangContext context) {
		context.addFunction(new Extremum("min", -1));
		context.addFunction(new Extremum("max", 1));
		context.addFunction(new Sum());
		context.addFunction(new Avg());
		context.addFunction(new Edge("first", true));
		context.addFunction(new Edge("last", false));
		context.addFunction(new Count());
	}

	static class Extremum extends AbstractAggregationFunction {
		private final int sign;

		Extremum(String name, int sign) {
			super(name, null);
			this.sign = sign;
		}

		@Override
		protected Object aggregate(List<Object> values) {
			Object result = null;
			for (Object value : values) {
				if (result == null || MqlValues.compare(value, result) * sign > 0) {
					result = value;
				}
			}
			return result;
		}
	}

	static class Sum extends AbstractAggregationFunction {
		Sum() {
			super("sum", null);
		}

		@Override
		protected Object aggregate(List<Object> values) {
			Object result = null;
			for (Object value : values) {
				result = result == null ? value : MqlValues.add(result, value);
			}
			return result;
		}
	}

	static class Avg extends AbstractAggregationFunction {
		Avg() {
			super("avg", BigDecimal.class);
		}

		@Override
		protected Object aggregate(List<Object> values) {
			if (values.isEmpty()) {
				return null;
			}
			BigDecimal sum = BigDecimal.ZERO;
			for (Object value : values) {
				sum = sum.add(MqlValues.toDecimal(value));
			}
			return sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64).stripTrailingZeros();
		}
	}

	static class Edge extends AbstractAggregationFunction {
		private final boolean first;

		Edge(String name, boolean first) {
			super(name, null);
			this.first = first;
		}

		@Override
		protected Object aggregate(List<Object> values) {
			return values.isEmpty() ? null : values.get(first ? 0 : values.size() - 1);
		}
	}

	/** count(x): the number of values; count(): the number of iterations of the group. */
	static class Count extends AbstractAggregationFunction {
		Count() {
			super("count", Long.class);
		}

		@Override
		public boolean isSupportedNbrOfArguments(int nbrOfArgs) {
			return nbrOfArgs == 0 || nbrOfArgs == 1;
		}

		@Override
		public int[] getVersions() {
			return new int[] { 0, 1 };
		}

		@Override
		public Object extendedCall(MqlInterpreterContext context, ExprEvalVisitor evalVisitor, ELNode... argNodes) {
			if (argNodes.length == 0) {
				return (long) ((MqlQueryEvaluator) evalVisitor).getAggregationSize();
			}
			return super.extendedCall(context, evalVisitor, argNodes);
		}

		@Override
		protected Object aggregate(List<Object> values) {
			return (long) values.size();
		}
	}
}
