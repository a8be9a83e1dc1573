/*
 * Tests that the project's functions, added to the built-in expression functions, are called back
 * by the JSON query interpreter, and that they fail with a readable message when their settings
 * are missing. context() builds an expression context that holds the provider's functions and
 * allows Java calls. run() evaluates a script against one fixed input. The first test stores
 * context variables, execution properties, an external map and a database set-up in the context's
 * additional properties. It then runs one SELECT that calls every function and reads the table
 * back to see what the update functions wrote.
 */
package org.talend.transform.dsql.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.maplang.mql.interpreter.MqlInterpreterException;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreter;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterContext;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterContextFactory;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterFactory;
import org.talend.transform.runtime.base.map.executor.MapExecutionDatabase;

class TransformFunctionProviderTest {

	/**
	 * An in-memory H2 database named shop; DB_CLOSE_DELAY=-1 keeps its tables alive while
	 * connections are opened and closed, so the test's connection and the database functions see
	 * the same rows.
	 */
	private static final String URL = "jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1";

	/** The expression context of the map editors and runtime: the built-in functions and the project's. */
	private static JsonMqlInterpreterContext context() {
		ExprLangContext functions = new ExprLangContext();
		// The built-in functions are loaded first, so the provider's functions added by putAll
		// replace any built-in of the same name.
		ExprInterpreterImpl.initContext(functions);
		functions.getFunctions().putAll(TransformFunctionProvider.get());
		// The script's java:call and java:new depend on this setting.
		functions.setJavaCallAllowed(true);
		return JsonMqlInterpreterContextFactory.create(functions);
	}

	private static String run(JsonMqlInterpreterContext context, String script) {
		JsonMqlInterpreter interpreter = JsonMqlInterpreterFactory.create(context);
		interpreter.setScript(script);
		// Every script sees this input, so in.id is 2 and a lookup keyed by in.id finds the row
		// for Bob.
		interpreter.setInput("in", "{\"id\":2}");
		return interpreter.evalAsString();
	}

	@Test
	void eachFunctionCalledBackByTheInterpreter() throws Exception {
		try (Connection connection = DriverManager.getConnection(URL); Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE customer (id INT PRIMARY KEY, name VARCHAR(20))");
			statement.execute("INSERT INTO customer VALUES (1, 'Ann'), (2, 'Bob')");

			JsonMqlInterpreterContext context = context();
			// getContextVariable('host') returns h1 in the result below, so the function reads the
			// global variable named with this $context_ prefix.
			context.setGlobalVariableValue("$context_host", "h1");
			Map<String, Object> externalMap = new HashMap<>();
			externalMap.put("k", "v1");
			Map<String, Object> executionProperties = new HashMap<>();
			executionProperties.put("mode", "test");
			// The external map sits inside the execution properties under this key.
			// putValueToExternalMap('k', 'v2') returns the earlier v1, and getValueFromExternalMap
			// then reads v2.
			executionProperties.put("org.talend.transform.externalmap", externalMap);
			context.getAdditionalProperties().setProperty("org.talend.transform.runtime.execution.properties",
					executionProperties);
			Properties shop = new Properties();
			shop.setProperty("url", URL);
			MapExecutionDatabase database = new MapExecutionDatabase();
			// The name shop, which the database functions take as their first argument, maps to
			// connection properties that hold the H2 URL.
			database.setUp(Map.of("shop", shop));
			// The database functions find the set-up under the class name; without it they fail
			// with "not set up", as the second test shows.
			context.getAdditionalProperties().setProperty(MapExecutionDatabase.class.getName(), database);

			// Fields are evaluated in order: old comes before now, and was looks up id 1 (Ann) and
			// then writes Zed, while renamed updates id 2 to Bo and then reads it back.
			String result = run(context, "SELECT {\n"
					+ "  host = getContextVariable('host'), mode = getMapProperty('mode'),\n"
					+ "  len = java:call('abcd', 'length'), scale = java:call(java:new('java.math.BigDecimal', '2.50'), 'scale'),\n"
					+ "  name = databaseLookup('shop', 'SELECT name FROM customer WHERE id = ?', in.id),\n"
					+ "  old = putValueToExternalMap('k', 'v2'), now = getValueFromExternalMap('k'),\n"
					+ "  was = databaseLookupAndUpdate('shop', 'SELECT name FROM customer WHERE id = ?', 1, 'Zed'),\n"
					+ "  renamed = databaseUpdateAndLookup('shop', 'UPDATE customer SET name = ? WHERE id = ?', 'Bo', in.id) }");
			// len is 4, the length of "abcd", and scale is 2 because BigDecimal("2.50") keeps two
			// decimal places.
			assertEquals("{\"host\":\"h1\",\"mode\":\"test\",\"len\":4,\"scale\":2,\"name\":\"Bob\",\"old\":\"v1\","
					+ "\"now\":\"v2\",\"was\":\"Ann\",\"renamed\":\"Bo\"}", result);
			// Read through the test's own connection; the first row by id is id 1, which now holds
			// Zed.
			try (ResultSet rs = statement.executeQuery("SELECT name FROM customer ORDER BY id")) {
				rs.next();
				assertEquals("Zed", rs.getString(1));
			}
			// Releases the set-up's own resources; the try block closes the test's connection and
			// statement.
			database.close();
		}
	}

	@Test
	void functionsWithoutTheirSettingsFail() {
		JsonMqlInterpreterContext context = context();
		// A context with no execution properties set makes getMapProperty fail, and the message
		// says why.
		assertTrue(assertThrows(MqlInterpreterException.class, () -> run(context, "SELECT getMapProperty('mode')"))
				.getMessage().contains("no execution properties"));
		assertTrue(assertThrows(MqlInterpreterException.class,
				() -> run(context, "SELECT databaseLookup('shop', 'SELECT 1')")).getMessage().contains("not set up"));
		// The check accepts the name with a capital first letter, although scripts call it
		// databaseLookupAndUpdate.
		assertTrue(TransformFunctionProvider.isDatabaseFunction("DatabaseLookupAndUpdate"));
	}
}
