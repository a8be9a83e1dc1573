/*
 * Checks DSQLMapExecutor end to end on maps exported into a JUnit temporary project. The cases are
 * XML to JSON through the RuntimeEngine API, JSON to Avro through the executor directly, a script
 * syntax error reported by line and column, and an xsi:nil root element. export writes the script
 * and the two serialized IOConfigs into the map's folder; setUp then installs a loader over the
 * project root and calls the executor's setUp with the same project and map name. restoreLoader
 * puts back the loader captured when the test instance was built, and the schema and config
 * helpers are shared with CsvOutputDsqlMapTest.
 */
package org.talend.transform.runtime.dsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.io.avro.AvroSaxWriterFactory;
import org.talend.transform.io.config.AvroRepConfig;
import org.talend.transform.io.config.ConfigSerDe;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.io.config.XmlRepConfig;
import org.talend.transform.io.json.JsonSaxReaderFactory;
import org.talend.transform.io.json.JsonSaxWriterFactory;
import org.talend.transform.io.xml.XmlSaxReaderFactory;
import org.talend.transform.runtime.api.ExecutionStatus;
import org.talend.transform.runtime.api.RuntimeEngine;
import org.talend.transform.runtime.api.RuntimeFactory;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

class DSQLMapExecutorTest {

	/**
	 * The input shape: a customer and an array of item records, each with an sku and a qty.
	 */
	static final Schema ORDER = SchemaBuilder.record("order").fields()
			.name("customer").type().stringType().noDefault()
			.name("item").type().array().items(SchemaBuilder.record("item").fields()
					.name("sku").type().stringType().noDefault()
					.name("qty").type().intType().noDefault().endRecord()).noDefault()
			.endRecord();

	/**
	 * The output shape for DSQL: total sums every quantity, and line holds only the filtered,
	 * scaled items.
	 */
	static final Schema SUMMARY = SchemaBuilder.record("summary").fields()
			.name("customer").type().stringType().noDefault()
			.name("total").type().intType().noDefault()
			.name("line").type().array().items(SchemaBuilder.record("line").fields()
					.name("sku").type().stringType().noDefault()
					.name("qty").type().intType().noDefault().endRecord()).noDefault()
			.endRecord();

	/**
	 * Trace with XML_IN (Ann; A1 qty 2, B7 qty 5): customer becomes ANN and total is 2+5=7. Only
	 * B7 passes qty > 2, so line is [{B7, 50}].
	 */
	static final String DSQL = "FROM `order` AS o\n"
			+ "SELECT {\n"
			+ "  customer = upperCase(o.customer),\n"
			+ "  total = (FROM o.item AS i SELECT sum(i.qty)),\n"
			+ "  line = (FROM o.item AS i WHERE i.qty > 2 SELECT { sku = i.sku, qty = i.qty * 10 })\n"
			+ "}";

	static final String XML_IN = "<order><customer>Ann</customer>"
			+ "<item><sku>A1</sku><qty>2</qty></item><item><sku>B7</sku><qty>5</qty></item></order>";

	@TempDir
	Path projectRoot;

	/**
	 * Captured when JUnit builds the test instance, which by default happens once per test method,
	 * so it holds the loader in place before the test changes it.
	 */
	private final ClassLoader _original = Thread.currentThread().getContextClassLoader();

	@AfterEach
	void restoreLoader() {
		// Runs after every test, failed ones included, because setUp leaves a URLClassLoader over
		// the temporary folder on the thread.
		Thread.currentThread().setContextClassLoader(_original);
	}

	static ElementIOConfig element(String factory, Schema schema, Object repConfig) {
		// Schema.toString renders the Avro schema as JSON text, which is stored together with the
		// factory class name and the representation config.
		return ElementIOConfig.newBuilder().setFactoryClass(factory).setSchemaAsString(schema.toString())
				.setRepConfig(repConfig).build();
	}

	static IOConfig ioConfig(Direction direction, String root, ElementIOConfig element) {
		// Builds a single entry keyed by a direction prefix plus the root: INPUT with "order"
		// gives "in$/order", and OUTPUT with "summary" gives "out$/summary".
		return IOConfig.newBuilder().setDirection(direction)
				.setElementIOConfigs(Collections.singletonMap((direction == Direction.INPUT ? "in$/" : "out$/") + root, element))
				.build();
	}

	/** Exports the map as the studio does, into the project DsqlShop. */
	private void export(String map, String dsql, IOConfig in, IOConfig out) throws Exception {
		// The layout is __tdm/DsqlShop/Maps/<map>, holding the script under DSQL_SOURCE plus
		// inprops.json and outprops.json; createDirectories also makes any missing parents.
		Path folder = projectRoot.resolve("__tdm/DsqlShop/Maps/" + map);
		Files.createDirectories(folder);
		Files.write(folder.resolve(DSQLMapExecutorConfig.DSQL_SOURCE), dsql.getBytes(StandardCharsets.UTF_8));
		ConfigSerDe.serialize(in, new File(folder.toFile(), "inprops.json"));
		ConfigSerDe.serialize(out, new File(folder.toFile(), "outprops.json"));
	}

	/** Exports the map and sets up the executor of the DSQL runtime on it. */
	private MapExecutor setUp(String map, String dsql, IOConfig in, IOConfig out) throws Exception {
		export(map, dsql, in, out);
		// The parent is always _original, not the current loader, so several setUp calls in one
		// test do not chain loaders onto each other.
		Thread.currentThread().setContextClassLoader(
				new URLClassLoader(new URL[] { projectRoot.toUri().toURL() }, _original));
		MapExecutor executor = new DSQLMapExecutor();
		executor.setUp(map, new MapLocation("DsqlShop", map));
		return executor;
	}

	/** Through the runtime API: the engine runs a map exported with its DSQL script on the registered DSQL executor. */
	@Test
	void xmlInJsonOut() throws Exception {
		// No loader change is made here, because the engine is handed the project root by URI
		// instead.
		export("xml2json", DSQL,
				ioConfig(Direction.INPUT, "order", element(XmlSaxReaderFactory.class.getName(), ORDER, XmlRepConfig.newBuilder().build())),
				ioConfig(Direction.OUTPUT, "summary", element(JsonSaxWriterFactory.class.getName(), SUMMARY, JsonRepConfig.newBuilder().build())));
		RuntimeEngine engine = RuntimeFactory.createRuntime();
		// The reported project name must be DsqlShop, the project that the map path below names.
		assertEquals("DsqlShop", engine.addProjectUri(projectRoot.toUri()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Map paths take the form /<project>/Maps/<map>.
		ExecutionStatus status = engine.getMapRuntime("/DsqlShop/Maps/xml2json")
				.run(new StreamSource(new StringReader(XML_IN)), new StreamResult(out));
		assertTrue(status.isOK(), status.toString());
		// The JSON is written without whitespace, and its fields follow SUMMARY's order.
		assertEquals("{\"customer\":\"ANN\",\"total\":7,\"line\":[{\"sku\":\"B7\",\"qty\":50}]}",
				new String(out.toByteArray(), StandardCharsets.UTF_8));
	}

	@Test
	void jsonInAvroOut() throws Exception {
		// Trace with Bob (C3 qty 4, D9 qty 1): customer is BOB and total is 4+1=5. Only C3 passes
		// qty > 2, giving qty 40.
		MapExecutor executor = setUp("json2avro", DSQL,
				ioConfig(Direction.INPUT, "order", element(JsonSaxReaderFactory.class.getName(), ORDER, JsonRepConfig.newBuilder().build())),
				ioConfig(Direction.OUTPUT, "summary", element(AvroSaxWriterFactory.class.getName(), SUMMARY, AvroRepConfig.newBuilder().build())));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MapExecutionStatus status = executor.createMapExecutionCommand(new MapLocation("DsqlShop", "json2avro"))
				.setSource(new StreamSource(new StringReader(
						"{\"customer\":\"Bob\",\"item\":[{\"sku\":\"C3\",\"qty\":4},{\"sku\":\"D9\",\"qty\":1}]}")))
				.setResult(new StreamResult(out)).execute();
		assertTrue(status.isOK(), status.toString());
		// The output is an Avro container file, and a GenericDatumReader built with no schema
		// takes the writer schema from the file header.
		try (DataFileStream<GenericRecord> records = new DataFileStream<>(new ByteArrayInputStream(out.toByteArray()),
				new GenericDatumReader<>())) {
			GenericRecord summary = records.next();
			// Avro generic strings can come back as Utf8, so the value is converted with toString
			// before the comparison.
			assertEquals("BOB", summary.get("customer").toString());
			assertEquals(5, summary.get("total"));
			// The expected text is GenericData's JSON-like rendering of the array, with a space
			// after each colon.
			assertEquals("[{\"sku\": \"C3\", \"qty\": 40}]", summary.get("line").toString());
		}
	}

	@Test
	void scriptErrorGivesItsLineAndColumn() throws Exception {
		// Column 24 of the third script line is the closing brace after the dangling +, counting
		// from 1: two spaces plus the 21 characters of "total = o.item.qty + " fill columns 1 to
		// 23.
		MapExecutor executor = setUp("broken", "FROM `order` AS o\nSELECT { customer = o.customer,\n  total = o.item.qty + }",
				ioConfig(Direction.INPUT, "order", element(XmlSaxReaderFactory.class.getName(), ORDER, XmlRepConfig.newBuilder().build())),
				ioConfig(Direction.OUTPUT, "summary", element(JsonSaxWriterFactory.class.getName(), SUMMARY, JsonRepConfig.newBuilder().build())));
		// setUp returned normally even with the broken script; the failure shows up only in the
		// status of the run.
		MapExecutionStatus status = executor.createMapExecutionCommand(new MapLocation("DsqlShop", "broken"))
				.setSource(new StreamSource(new StringReader(XML_IN))).setResult(new StreamResult(new ByteArrayOutputStream()))
				.execute();
		assertEquals(SeverityLevel.ERROR, status.getHighestSeverityLevel());
		// Only the first ERROR item is checked for the position text.
		StatusItem error = status.getStatusItems().stream().filter(i -> i.getSeverityLevel() == SeverityLevel.ERROR)
				.findFirst().get();
		assertTrue(error.toString().contains("line 3, column 24"), error.toString());
	}

	@Test
	void nilRootElementIsRead() throws Exception {
		// The script reads no input field and selects fixed values, so the run needs only to
		// accept the nil root as an order.
		MapExecutor executor = setUp("nil", "FROM `order` AS o SELECT { customer = 'none', total = 0 }",
				ioConfig(Direction.INPUT, "order", element(XmlSaxReaderFactory.class.getName(), ORDER, XmlRepConfig.newBuilder().build())),
				ioConfig(Direction.OUTPUT, "summary", element(JsonSaxWriterFactory.class.getName(), SUMMARY, JsonRepConfig.newBuilder().build())));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MapExecutionStatus status = executor.createMapExecutionCommand(new MapLocation("DsqlShop", "nil"))
				.setSource(new StreamSource(new StringReader(
						"<order xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:nil=\"true\"/>")))
				.setResult(new StreamResult(out)).execute();
		assertTrue(status.isOK(), status.toString());
		// No line key appears in the output, because the SELECT sets only customer and total.
		assertEquals("{\"customer\":\"none\",\"total\":0}", new String(out.toByteArray(), StandardCharsets.UTF_8));
	}
}
