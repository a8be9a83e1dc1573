// Stand-in for the DSQL language library (not served): fills a context with the built-in function catalogue.
// Aggregations and date functions are listed for the parser and the editors; their evaluation belongs to the interpreter.
package org.talend.maplang.el.interpreter.impl;

import java.math.BigDecimal;
import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.function.Function;

import org.talend.maplang.el.interpreter.api.DselFunctionCategory;
import org.talend.maplang.el.interpreter.api.RenriBexContext;
import org.talend.maplang.el.interpreter.impl.function.BuiltinFunction;
import org.talend.maplang.el.interpreter.impl.function.RenriBexFunctionException;

public class ExprInterpreterImpl {

	private static final String GENERAL = DselFunctionCategory.GENERAL;
	private static final String STRING = DselFunctionCategory.STRING;
	private static final String MATHS = DselFunctionCategory.MATHS;
	private static final String TEMPORAL = DselFunctionCategory.TEMPORAL;
	private static final String AGGREGATE = "Aggregate";

	private static final Function<Object[], Object> BY_INTERPRETER = a -> {
		throw new RenriBexFunctionException("evaluated by the query interpreter");
	};

	public static void initContext(RenriBexContext ctx) {
		add(ctx, "concat", STRING, String.class, 0, -1, a -> {
			StringBuilder b = new StringBuilder();
			for (Object o : a) {
				b.append(o == null ? "" : o);
			}
			return b.toString();
		}, "any");
		add(ctx, "concatWith", STRING, String.class, 1, -1, a -> {
			StringBuilder b = new StringBuilder();
			for (int i = 1; i < a.length; i++) {
				if (i > 1) {
					b.append(a[0]);
				}
				b.append(a[i] == null ? "" : a[i]);
			}
			return b.toString();
		}, "string", "any");
		add(ctx, "length", STRING, Integer.class, 1, 1, a -> a[0] == null ? null : s(a[0]).length(), "string");
		add(ctx, "upperCase", STRING, String.class, 1, 1, a -> a[0] == null ? null : s(a[0]).toUpperCase(), "string");
		add(ctx, "lowerCase", STRING, String.class, 1, 1, a -> a[0] == null ? null : s(a[0]).toLowerCase(), "string");
		add(ctx, "trim", STRING, String.class, 1, 1, a -> a[0] == null ? null : s(a[0]).trim(), "string");
		add(ctx, "normalizeSpace", STRING, String.class, 1, 1,
				a -> a[0] == null ? null : s(a[0]).trim().replaceAll("\\s+", " "), "string");
		add(ctx, "substring", STRING, String.class, 2, 3, a -> {
			String v = s(a[0]);
			int begin = Math.min(v.length(), i(a[1]));
			return a.length > 2 ? v.substring(begin, Math.min(v.length(), i(a[2]))) : v.substring(begin);
		}, "string", "integer");
		add(ctx, "substringBefore", STRING, String.class, 2, 2, a -> {
			int p = s(a[0]).indexOf(s(a[1]));
			return p < 0 ? "" : s(a[0]).substring(0, p);
		}, "string");
		add(ctx, "substringAfter", STRING, String.class, 2, 2, a -> {
			int p = s(a[0]).indexOf(s(a[1]));
			return p < 0 ? "" : s(a[0]).substring(p + s(a[1]).length());
		}, "string");
		add(ctx, "left", STRING, String.class, 2, 2, a -> s(a[0]).substring(0, Math.min(s(a[0]).length(), i(a[1]))),
				"string", "integer");
		add(ctx, "right", STRING, String.class, 2, 2,
				a -> s(a[0]).substring(Math.max(0, s(a[0]).length() - i(a[1]))), "string", "integer");
		add(ctx, "rightAlign", STRING, String.class, 2, 3, a -> {
			String v = s(a[0]);
			String pad = a.length > 2 ? s(a[2]) : " ";
			StringBuilder b = new StringBuilder();
			while (b.length() + v.length() < i(a[1])) {
				b.append(pad);
			}
			return b.append(v).toString();
		}, "string", "integer", "string");
		add(ctx, "contains", STRING, Boolean.class, 2, 2, a -> s(a[0]).contains(s(a[1])), "string");
		add(ctx, "indexOf", STRING, Integer.class, 2, 2, a -> s(a[0]).indexOf(s(a[1])), "string");
		add(ctx, "find", STRING, Boolean.class, 2, 2,
				a -> java.util.regex.Pattern.compile(s(a[1])).matcher(s(a[0])).find(), "string");
		add(ctx, "matches", STRING, Boolean.class, 2, 2, a -> s(a[0]).matches(s(a[1])), "string");
		add(ctx, "replace", STRING, String.class, 3, 3, a -> s(a[0]).replaceAll(s(a[1]), s(a[2])), "string");
		add(ctx, "translate", STRING, String.class, 3, 3, a -> {
			StringBuilder b = new StringBuilder();
			for (char c : s(a[0]).toCharArray()) {
				int p = s(a[1]).indexOf(c);
				if (p < 0) {
					b.append(c);
				} else if (p < s(a[2]).length()) {
					b.append(s(a[2]).charAt(p));
				}
			}
			return b.toString();
		}, "string");
		add(ctx, "constantIfBlank", GENERAL, null, 2, 2,
				a -> a[0] == null || s(a[0]).trim().isEmpty() ? a[1] : a[0], "any");
		add(ctx, "isNull", GENERAL, Boolean.class, 1, 1, a -> a[0] == null, "any");
		add(ctx, "hasValue", GENERAL, Boolean.class, 1, 1, a -> a[0] != null && !s(a[0]).isEmpty(), "any");
		add(ctx, "isPresent", GENERAL, Boolean.class, 1, 1, BY_INTERPRETER, "any");
		add(ctx, "firstPresentValue", GENERAL, null, 1, -1, a -> {
			for (Object o : a) {
				if (o != null) {
					return o;
				}
			}
			return null;
		}, "any");
		add(ctx, "lastPresentValue", GENERAL, null, 1, -1, a -> {
			Object last = null;
			for (Object o : a) {
				last = o != null ? o : last;
			}
			return last;
		}, "any");
		add(ctx, "equals", DselFunctionCategory.COMPARISON, Boolean.class, 2, 2, a -> Objects.equals(a[0], a[1]), "any");
		add(ctx, "abs", MATHS, null, 1, 1, a -> a[0] == null ? null : d(a[0]).abs(), "integer|long|float|double|decimal");
		add(ctx, "round", MATHS, BigDecimal.class, 1, 2,
				a -> d(a[0]).setScale(a.length > 1 ? i(a[1]) : 0, java.math.RoundingMode.HALF_UP), "decimal", "integer");
		add(ctx, "toDecimal", MATHS, BigDecimal.class, 1, 1, a -> a[0] == null ? null : d(a[0]), "any");
		add(ctx, "formatNumber", MATHS, String.class, 2, 2,
				a -> new java.text.DecimalFormat(s(a[1])).format(d(a[0])), "decimal", "string");
		add(ctx, "toBy", GENERAL, null, 2, 3, BY_INTERPRETER, "integer");
		add(ctx, "size", GENERAL, Integer.class, 1, 1, BY_INTERPRETER, "any");
		add(ctx, "loopIndex", GENERAL, Integer.class, 0, 1, BY_INTERPRETER, "any");
		add(ctx, "getElemProp", GENERAL, String.class, 2, 2, BY_INTERPRETER, "any", "string");
		add(ctx, "evalPath", GENERAL, null, 1, 1, BY_INTERPRETER, "string");
		add(ctx, "getCurrentDateTime", TEMPORAL, ZonedDateTime.class, 0, 0, a -> ZonedDateTime.now());
		add(ctx, "makeDateTime", TEMPORAL, ZonedDateTime.class, 1, -1, BY_INTERPRETER, "any");
		add(ctx, "parseDateTime", TEMPORAL, ZonedDateTime.class, 2, 3, BY_INTERPRETER, "string");
		add(ctx, "formatDateTime", TEMPORAL, String.class, 2, 3, BY_INTERPRETER, "datetime", "string");
		add(ctx, "addToDateTime", TEMPORAL, ZonedDateTime.class, 3, 3, BY_INTERPRETER, "datetime", "integer", "string");
		add(ctx, "extractFromDateTime", TEMPORAL, Integer.class, 2, 2, BY_INTERPRETER, "datetime", "string");
		for (String aggregation : new String[] { "min", "max", "sum", "avg", "first", "last" }) {
			add(ctx, aggregation, AGGREGATE, null, 1, 1, BY_INTERPRETER, "any");
		}
		add(ctx, "count", AGGREGATE, Long.class, 0, 1, BY_INTERPRETER, "any");
	}

	private static void add(RenriBexContext ctx, String name, String category, Class<?> resultClass, int min, int max,
			Function<Object[], Object> body, String... types) {
		ctx.addFunction(new BuiltinFunction(name, category, resultClass, min, max, body, types));
	}

	private static String s(Object o) {
		return o == null ? "" : o.toString();
	}

	private static int i(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(s(o).trim());
	}

	private static BigDecimal d(Object o) {
		return o instanceof BigDecimal ? (BigDecimal) o : new BigDecimal(s(o).trim());
	}
}
