// Stand-in for the DSQL language library (not served): fills a context with the built-in function catalogue.
// Aggregations and the functions reading the state of a run are evaluated by the query interpreter.
package org.talend.maplang.el.interpreter.impl;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.Objects;
import java.util.function.Function;

import org.talend.maplang.el.interpreter.api.DselFunctionCategory;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.function.BuiltinFunction;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctionException;
import org.talend.maplang.mql.interpreter.impl.function.MqlAggregationFunctions;
import org.talend.maplang.mql.interpreter.impl.function.MqlInterpreterFunction;

public class ExprInterpreterImpl {

	private static final String GENERAL = DselFunctionCategory.GENERAL;
	private static final String STRING = DselFunctionCategory.STRING;
	private static final String MATHS = DselFunctionCategory.MATHS;
	private static final String TEMPORAL = DselFunctionCategory.TEMPORAL;

	public static void initContext(ExprLangContext ctx) {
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
		add(ctx, "isPresent", GENERAL, Boolean.class, 1, 1, a -> a[0] != null, "any");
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
		add(ctx, "toBy", GENERAL, null, 2, 3, a -> {
			java.util.List<Object> items = new java.util.ArrayList<>();
			long step = a.length > 2 ? d(a[2]).longValue() : 1;
			if (step == 0) {
				throw new ExprLangFunctionException("toBy: the step is 0");
			}
			for (long v = d(a[0]).longValue(); step > 0 ? v <= d(a[1]).longValue() : v >= d(a[1]).longValue(); v += step) {
				items.add(v == (int) v ? (Object) (int) v : (Object) v);
			}
			return items;
		}, "integer");
		add(ctx, "size", GENERAL, Integer.class, 1, 1, a -> a[0] instanceof java.util.Collection
				? ((java.util.Collection<?>) a[0]).size()
				: a[0] instanceof java.util.Map ? ((java.util.Map<?, ?>) a[0]).size() : a[0] == null ? 0 : 1, "any");
		ctx.addFunction(new MqlInterpreterFunction(MqlInterpreterFunction.LOOP_INDEX, Integer.class, 0, 1, "string"));
		ctx.addFunction(new MqlInterpreterFunction(MqlInterpreterFunction.GET_ELEM_PROP, String.class, 2, 2, "any", "string"));
		ctx.addFunction(new MqlInterpreterFunction(MqlInterpreterFunction.EVAL_PATH, null, 1, 1, "string"));
		add(ctx, "getCurrentDateTime", TEMPORAL, ZonedDateTime.class, 0, 0, a -> ZonedDateTime.now());
		add(ctx, "makeDateTime", TEMPORAL, ZonedDateTime.class, 3, 7, a -> ZonedDateTime.of(i(a[0]), i(a[1]), i(a[2]),
				a.length > 3 ? i(a[3]) : 0, a.length > 4 ? i(a[4]) : 0, a.length > 5 ? i(a[5]) : 0,
				a.length > 6 ? i(a[6]) * 1_000_000 : 0, ZoneId.systemDefault()), "integer");
		add(ctx, "parseDateTime", TEMPORAL, ZonedDateTime.class, 2, 3, a -> {
			DateTimeFormatter format = DateTimeFormatter.ofPattern(s(a[1]));
			ZoneId zone = a.length > 2 ? ZoneId.of(s(a[2])) : ZoneId.systemDefault();
			TemporalAccessor parsed = format.parseBest(s(a[0]), ZonedDateTime::from, LocalDateTime::from, LocalDate::from);
			return parsed instanceof ZonedDateTime ? parsed
					: parsed instanceof LocalDateTime ? ((LocalDateTime) parsed).atZone(zone)
							: ((LocalDate) parsed).atStartOfDay(zone);
		}, "string");
		add(ctx, "formatDateTime", TEMPORAL, String.class, 2, 3, a -> {
			ZonedDateTime value = dateTime(a[0]);
			return DateTimeFormatter.ofPattern(s(a[1]))
					.format(a.length > 2 ? value.withZoneSameInstant(ZoneId.of(s(a[2]))) : value);
		}, "datetime", "string");
		add(ctx, "addToDateTime", TEMPORAL, ZonedDateTime.class, 3, 3,
				a -> dateTime(a[0]).plus(d(a[1]).longValue(), unit(a[2])), "datetime", "integer", "string");
		add(ctx, "extractFromDateTime", TEMPORAL, Integer.class, 2, 2, a -> {
			ZonedDateTime value = dateTime(a[0]);
			switch (s(a[1]).toUpperCase()) {
			case "DAY_OF_WEEK":
				return value.getDayOfWeek().getValue();
			case "DAY_OF_YEAR":
				return value.getDayOfYear();
			case "MILLISECOND":
			case "MILLISECONDS":
				return value.getNano() / 1_000_000;
			default:
				return value.get(unit(a[1]) == ChronoUnit.DAYS ? ChronoField.DAY_OF_MONTH
						: unit(a[1]) == ChronoUnit.MONTHS ? ChronoField.MONTH_OF_YEAR
								: unit(a[1]) == ChronoUnit.YEARS ? ChronoField.YEAR
										: unit(a[1]) == ChronoUnit.HOURS ? ChronoField.HOUR_OF_DAY
												: unit(a[1]) == ChronoUnit.MINUTES ? ChronoField.MINUTE_OF_HOUR
														: ChronoField.SECOND_OF_MINUTE);
			}
		}, "datetime", "string");
		MqlAggregationFunctions.register(ctx);
	}

	private static void add(ExprLangContext ctx, String name, String category, Class<?> resultClass, int min, int max,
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

	/** A date-time value: a ZonedDateTime, a LocalDateTime or LocalDate (in the default zone), or an ISO text. */
	private static ZonedDateTime dateTime(Object o) {
		if (o instanceof ZonedDateTime) {
			return (ZonedDateTime) o;
		}
		if (o instanceof LocalDateTime) {
			return ((LocalDateTime) o).atZone(ZoneId.systemDefault());
		}
		if (o instanceof LocalDate) {
			return ((LocalDate) o).atStartOfDay(ZoneId.systemDefault());
		}
		if (o instanceof java.util.Date) {
			return ((java.util.Date) o).toInstant().atZone(ZoneId.systemDefault());
		}
		String text = s(o).trim();
		TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(text, ZonedDateTime::from,
				LocalDateTime::from);
		return parsed instanceof ZonedDateTime ? (ZonedDateTime) parsed
				: ((LocalDateTime) parsed).atZone(ZoneId.systemDefault());
	}

	/** YEAR, MONTH, DAY, HOUR, MINUTE, SECOND, MILLISECOND (singular or plural, any case). */
	private static ChronoUnit unit(Object o) {
		String name = s(o).trim().toUpperCase();
		name = name.endsWith("S") ? name : name + "S";
		return ChronoUnit.valueOf("MILLISECONDS".equals(name) ? "MILLIS" : name);
	}
}
