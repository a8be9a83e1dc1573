/*
 * Runs the JSON query interpreter end to end and compares its JSON text output with expected
 * strings. Most tests build a fresh interpreter over the shared ORDERS input, bound as "in", and
 * call evalAsString. Some then switch the schema builder mode to FULL and read the output schema.
 * The error test checks the thrown exception's range and the status items kept on the
 * interpreter's context. The last test builds its own context and config, and reuses one
 * interpreter before and after Java calls are allowed on that context.
 */
package org.talend.maplang.mql.interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.SeverityLevel;
import org.talend.maplang.external.annotations.ContextVariableAnnotationDef;
import org.talend.maplang.external.functions.GetContextVariableFunction;
import org.talend.maplang.mql.interpreter.annotation.DsqlAnnotationDef;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreter;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterContext;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterContextFactory;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterFactory;
import org.talend.maplang.mql.schema.impl.MqlSchemaBuilderMode;

class DsqlInterpreterTest {

	/**
	 * Three orders: ann owns ids 1 and 3 and bob owns id 2. Order 1 has an ink line with qty 0, so
	 * a WHERE on qty > 0 drops it.
	 */
	private static final String ORDERS = "{\"orders\":["
			+ "{\"id\":1,\"customer\":\"ann\",\"items\":[{\"name\":\"pen\",\"qty\":2,\"price\":1.5},{\"name\":\"ink\",\"qty\":0,\"price\":3}]},"
			+ "{\"id\":2,\"customer\":\"bob\",\"items\":[{\"name\":\"pad\",\"qty\":1,\"price\":4}]},"
			+ "{\"id\":3,\"customer\":\"ann\",\"items\":[{\"name\":\"pen\",\"qty\":3,\"price\":1.5}]}]}";

	/**
	 * Each call makes a new interpreter, so tests share only the constant input and never each
	 * other's script or state.
	 */
	private static JsonMqlInterpreter interpreter(String script) {
		JsonMqlInterpreter interpreter = JsonMqlInterpreterFactory.create();
		interpreter.setScript(script);
		interpreter.setInput("in", ORDERS);
		return interpreter;
	}

	@Test
	void evalAsStringRunsUnnestWhereFunctionAndGroupBy() {
		String script = "FROM in.orders AS o\n"
				+ "UNNEST o.items AS i\n"
				+ "WHERE i.qty > 0\n"
				+ "GROUP BY o.customer AS c GROUP AS g\n"
				+ "ORDER BY c DESC\n"
				+ "SELECT { customer = upperCase(c), qty = sum(i.qty), lines = count(g), amount = sum(g.i.price) }";
		assertEquals("[{\"customer\":\"BOB\",\"qty\":1,\"lines\":1,\"amount\":4},"
				+ "{\"customer\":\"ANN\",\"qty\":5,\"lines\":2,\"amount\":3.0}]", interpreter(script).evalAsString());
	}

	@Test
	void aggregationsComputeTheirArgumentForEachRowOfTheGroup() {
		JsonMqlInterpreter grouped = interpreter("FROM in.orders AS o UNNEST o.items AS i GROUP BY o.customer AS c\n"
				+ "SELECT { c, total = sum(i.qty * i.price), longest = max(length(i.name)) }");
		// There is no WHERE here, so the ink line counts. Ann's total is 2×1.5 + 0×3 + 3×1.5 = 7.5
		// and bob's is 1×4 = 4. Every item name has 3 letters, so longest is 3 for both.
		assertEquals("[{\"c\":\"ann\",\"total\":7.5,\"longest\":3},{\"c\":\"bob\",\"total\":4,\"longest\":3}]",
				grouped.evalAsString());
		grouped.setMqlSchemaBuilderMode(MqlSchemaBuilderMode.FULL);
		// total is typed decimal because it multiplies by prices that include fractions, and
		// longest is integer because it comes from length.
		assertEquals("array<record{c:string, total:decimal, longest:integer}>", grouped.getOutputSchema().toString());
		// Without GROUP BY, the aggregates fold all four unnested items into one record rather
		// than an array. count gives 4, and avg of qty+1 is (3+1+2+4)/4 = 2.5.
		assertEquals("{\"n\":4,\"avg\":2.5}", interpreter("FROM in.orders AS o UNNEST o.items AS i\n"
				+ "SELECT { n = count(i.qty * 2), avg = avg(i.qty + 1) }").evalAsString());
	}

	@Test
	void outputSchemaOfASelectWithARecordAndAnArray() {
		JsonMqlInterpreter interpreter = interpreter("SELECT { count = size(in.orders),\n"
				+ "  orders = (FROM in.orders AS o SELECT { id = o.id, names = o.items.name, total = (FROM o.items AS i SELECT sum(i.qty)) }) }");
		interpreter.setMqlSchemaBuilderMode(MqlSchemaBuilderMode.FULL);
		// The inner FROM aggregates, so total is one integer per order. o.items.name runs a path
		// over an array, so names is typed array<string>.
		assertEquals("record{count:integer, orders:array<record{id:integer, names:array<string>, total:integer}>}",
				interpreter.getOutputSchema().toString());
	}

	@Test
	void errorsGiveTheirPlaceInTheStatus() {
		JsonMqlInterpreter syntax = interpreter("FROM in.orders AS o\nSELECT { a = o.id + }");
		MqlInterpreterException e = assertThrows(MqlInterpreterException.class, syntax::evalAsString);
		assertEquals(new Range(2, 21, 2, 21), e.getRange());
		MqlStatusItem item = syntax.getContext().getExecutionStatus().getStatusItems().get(0);
		assertEquals(SeverityLevel.ERROR, item.getSeverityLevel());
		assertEquals(2, item.getRange().getBeginLocation().getLine());

		// For the order with id 2 the divisor o.id - 2 is zero, and the test expects that to fail.
		// The element path /a/b names the nested field, and column 20 is where o.id begins.
		JsonMqlInterpreter runtime = interpreter("FROM in.orders AS o\nSELECT { a = { b = o.id / (o.id - 2) } }");
		assertThrows(MqlInterpreterException.class, runtime::evalAsString);
		item = runtime.getContext().getExecutionStatus().getStatusItems().get(0);
		assertEquals("/a/b", item.getElementPath());
		assertEquals(new Range(2, 20, 2, 20).getBeginLocation(), item.getRange().getBeginLocation());

		// Only "in" is bound as an input, so a bare orders resolves to no name.
		JsonMqlInterpreter unknown = interpreter("SELECT { a = orders.id }");
		assertTrue(assertThrows(MqlInterpreterException.class, unknown::evalAsString).getMessage()
				.contains("unknown name 'orders'"));
	}

	@Test
	void queryRules() {
		// a FROM that aggregates gives one value; predicates select by position or by condition; arrays compare by
		// any of their items; SELECT ENTRY gives a map; a left outer join keeps the rows without a match
		assertEquals("{\"total\":6,\"second\":\"bob\",\"big\":[3],\"pens\":[1,3],\"ids\":{\"o1\":1,\"o3\":3}}",
				interpreter("SELECT { total = (FROM in.orders AS o UNNEST o.items AS i SELECT sum(i.qty)),\n"
						+ " second = in.orders[1].customer, big = in.orders[items.qty > 2].id,\n"
						+ " pens = (FROM in.orders AS o WHERE o.items.name == 'pen' SELECT o.id),\n"
						+ " ids = (FROM in.orders AS o WHERE o.customer == 'ann' SELECT ENTRY { key = 'o' + o.id, value = o.id }) }")
						.evalAsString());
		// Order 2 matches only itself, and p.id != 2 excludes that match, so the left outer join
		// keeps it with an empty same. Orders 1 and 3 each match ids 1 and 3.
		assertEquals("[{\"id\":1,\"same\":[1,3]},{\"id\":2,\"same\":[]},{\"id\":3,\"same\":[1,3]}]",
				interpreter("FROM in.orders AS o LEFT OUTER JOIN in.orders AS p ON p.customer == o.customer && p.id != 2\n"
						+ "GROUP BY o.id AS id SELECT { id = id, same = p.id }").evalAsString());
		// The FROM range includes both ends, 1 and 3, and one array can hold both numbers and
		// strings.
		assertEquals("[1,\"two\",3]", interpreter("FROM 1 TO 3 AS n SELECT IF (n == 2) 'two' ELSE n").evalAsString());
	}

	@Test
	void annotationsAndJavaCalls() {
		JsonMqlInterpreterContext context = JsonMqlInterpreterContextFactory.create();
		context.getExprLangContext().addFunction(new GetContextVariableFunction());
		// The extra contextVariable annotation declares limit as the Integer 2, so
		// getContextVariable('limit') + 1 yields 3.
		context.setInterpreterConfig(new InterpreterConfig() {
			@Override
			public ClassLoader getAnnotationExtensionClassLoader() {
				return null;
			}

			@Override
			public List<DsqlAnnotationDef> getExtraAnnotations() {
				return List.of(new ContextVariableAnnotationDef());
			}

			@Override
			public boolean isDummyDatumEnabled() {
				return true;
			}
		});
		JsonMqlInterpreter interpreter = JsonMqlInterpreterFactory.create(context);
		interpreter.setScript("/* variables */\n@contextVariable( name = 'limit', value = '2', type = 'Integer' )\n"
				+ "SELECT { limit = getContextVariable('limit') + 1, up = java:call('abc', 'toUpperCase') }");
		// The script never reads "in", so a null input does not stop evaluation.
		interpreter.setInput("in", null);
		// The first run fails because the context has not yet allowed java:call.
		assertTrue(assertThrows(MqlInterpreterException.class, interpreter::evalAsString).getMessage()
				.contains("not allowed"));
		// The interpreter was built on this same context, so enabling Java calls here affects the
		// next evaluation without building a new interpreter.
		context.getExprLangContext().setJavaCallAllowed(true);
		assertEquals("{\"limit\":3,\"up\":\"ABC\"}", interpreter.evalAsString());
	}
}
