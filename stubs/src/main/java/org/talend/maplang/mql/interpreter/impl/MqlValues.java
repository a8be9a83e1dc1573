// Stand-in for the DSQL language library (not served): the rules of the interpreter on values: truth, comparison, arithmetic
// with numeric widening (integer, long, decimal, float, double), string concatenation with +.
package org.talend.maplang.mql.interpreter.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctionException;

public final class MqlValues {

	private MqlValues() {
	}

	public static boolean isTrue(Object value) {
		return Boolean.TRUE.equals(value);
	}

	/** The items of an array, the value alone, or none for null. */
	@SuppressWarnings("unchecked")
	public static List<Object> asList(Object value) {
		if (value == null) {
			return Collections.emptyList();
		}
		return value instanceof List ? (List<Object>) value : Collections.singletonList(value);
	}

	/** The items of nested arrays in one list, nulls left out. */
	public static List<Object> flatten(Object value) {
		List<Object> items = new ArrayList<>();
		flatten(value, items);
		return items;
	}

	private static void flatten(Object value, List<Object> items) {
		if (value instanceof List) {
			((List<?>) value).forEach(item -> flatten(item, items));
		} else if (value != null) {
			items.add(value);
		}
	}

	public static boolean isNumber(Object value) {
		return value instanceof Number;
	}

	public static BigDecimal toDecimal(Object value) {
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof BigInteger) {
			return new BigDecimal((BigInteger) value);
		}
		if (value instanceof Double || value instanceof Float) {
			return BigDecimal.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof Number) {
			return BigDecimal.valueOf(((Number) value).longValue());
		}
		try {
			return new BigDecimal(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			throw new ExprLangFunctionException("'" + value + "' is not a number");
		}
	}

	public static boolean equal(Object v1, Object v2) {
		if (v1 instanceof Number && v2 instanceof Number) {
			return toDecimal(v1).compareTo(toDecimal(v2)) == 0;
		}
		if (v1 instanceof byte[] && v2 instanceof byte[]) {
			return Arrays.equals((byte[]) v1, (byte[]) v2);
		}
		return v1 == null ? v2 == null : v1.equals(v2);
	}

	/** Nulls first; numbers by value; values of one comparable class as they compare; else as texts. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int compare(Object v1, Object v2) {
		if (v1 == null || v2 == null) {
			return v1 == null ? (v2 == null ? 0 : -1) : 1;
		}
		if (v1 instanceof Number && v2 instanceof Number) {
			return toDecimal(v1).compareTo(toDecimal(v2));
		}
		if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
			return ((Comparable) v1).compareTo(v2);
		}
		return v1.toString().compareTo(v2.toString());
	}

	private static int rank(Object n) {
		if (n instanceof BigDecimal || n instanceof BigInteger) {
			return 4;
		}
		if (n instanceof Double) {
			return 3;
		}
		if (n instanceof Float) {
			return 2;
		}
		return n instanceof Long ? 1 : 0;
	}

	private static Number number(Object value, String op) {
		if (value instanceof Number) {
			return (Number) value;
		}
		throw new ExprLangFunctionException("'" + op + "' needs numbers, not '" + value + "'");
	}

	/** The integral value as an Integer when it fits, else a Long. */
	private static Number integral(long value, boolean longs) {
		return !longs && value == (int) value ? (Number) (int) value : (Number) value;
	}

	public static Object add(Object v1, Object v2) {
		if (v1 == null || v2 == null) {
			return null;
		}
		if (v1 instanceof String || v2 instanceof String) {
			return v1.toString() + v2;
		}
		return arithmetic('+', number(v1, "+"), number(v2, "+"));
	}

	public static Object subtract(Object v1, Object v2) {
		return v1 == null || v2 == null ? null : arithmetic('-', number(v1, "-"), number(v2, "-"));
	}

	public static Object multiply(Object v1, Object v2) {
		return v1 == null || v2 == null ? null : arithmetic('*', number(v1, "*"), number(v2, "*"));
	}

	public static Object divide(Object v1, Object v2) {
		return v1 == null || v2 == null ? null : arithmetic('/', number(v1, "/"), number(v2, "/"));
	}

	public static Object modulo(Object v1, Object v2) {
		return v1 == null || v2 == null ? null : arithmetic('%', number(v1, "%"), number(v2, "%"));
	}

	public static Object negate(Object value) {
		return value == null ? null : arithmetic('-', 0, number(value, "-"));
	}

	private static Object arithmetic(char op, Number n1, Number n2) {
		int rank = Math.max(rank(n1), rank(n2));
		if ((op == '/' || op == '%') && rank != 2 && rank != 3 && toDecimal(n2).signum() == 0) {
			throw new ExprLangFunctionException("division by zero");
		}
		if (rank == 4 || rank <= 1 && op == '/' && n1.longValue() % n2.longValue() != 0) {
			BigDecimal d1 = toDecimal(n1);
			BigDecimal d2 = toDecimal(n2);
			switch (op) {
			case '+':
				return d1.add(d2);
			case '-':
				return d1.subtract(d2);
			case '*':
				return d1.multiply(d2);
			case '/':
				return d1.divide(d2, MathContext.DECIMAL64).stripTrailingZeros();
			default:
				return d1.remainder(d2);
			}
		}
		if (rank >= 2) {
			double r;
			double x1 = n1.doubleValue();
			double x2 = n2.doubleValue();
			r = op == '+' ? x1 + x2 : op == '-' ? x1 - x2 : op == '*' ? x1 * x2 : op == '/' ? x1 / x2 : x1 % x2;
			return rank == 3 ? (Object) r : (Object) (float) r;
		}
		long l1 = n1.longValue();
		long l2 = n2.longValue();
		try {
			switch (op) {
			case '+':
				return integral(Math.addExact(l1, l2), rank == 1);
			case '-':
				return integral(Math.subtractExact(l1, l2), rank == 1);
			case '*':
				return integral(Math.multiplyExact(l1, l2), rank == 1);
			case '/':
				return integral(l1 / l2, rank == 1);
			default:
				return integral(l1 % l2, rank == 1);
			}
		} catch (ArithmeticException e) {
			return arithmetic(op, toDecimal(n1), toDecimal(n2));
		}
	}
}
