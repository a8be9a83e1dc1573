/*
 * Exports a one-map project into a JUnit temporary folder and runs it through DSQLMapExecutor on a
 * one-order JSON document, checking the CSV bytes it writes to memory while the thread's context
 * class loader is widened to the project root and then restored.
 */
package org.talend.transform.runtime.dsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.io.config.ConfigSerDe;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.io.config.NewLineType;
import org.talend.transform.io.csv.CsvSaxWriterFactory;
import org.talend.transform.io.json.JsonSaxReaderFactory;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapLocation;

/**
 * A flattening map (the DSQL map that the flattener makes, CSV out) run by the DSQL runtime: one CSV
 * line per item of each order.
 */
class CsvOutputDsqlMapTest {

	/**
	 * JUnit creates and deletes this folder for the test; the exported map lives under
	 * __tdm/DsqlShop/Maps inside it.
	 */
	@TempDir
	Path projectRoot;

	@Test
	void ordersFlattenedIntoCsvLines() throws Exception {
		// The field order here is the CSV column order, which is why the expected header is
		// customer,sku,qty.
		Schema row = SchemaBuilder.record("row").fields().requiredString("customer").requiredString("sku").requiredInt("qty").endRecord();
		// UNNEST gives one row per element of o.item while o stays in scope, so the order's
		// customer repeats on every item's row.
		String dsql = "FROM `order` AS o UNNEST o.item AS i SELECT { customer = o.customer, sku = i.sku, qty = i.qty }";
		Path folder = projectRoot.resolve("__tdm/DsqlShop/Maps/flat");
		Files.createDirectories(folder);
		Files.write(folder.resolve(DSQLMapExecutorConfig.DSQL_SOURCE), dsql.getBytes(StandardCharsets.UTF_8));
		ConfigSerDe.serialize(DSQLMapExecutorTest.ioConfig(Direction.INPUT, "order", DSQLMapExecutorTest.element(JsonSaxReaderFactory.class.getName(), DSQLMapExecutorTest.ORDER, JsonRepConfig.newBuilder().build())), new File(folder.toFile(), "inprops.json"));
		// UNIX new lines end every line, header included, with a single \n, as the expected string
		// below checks.
		ConfigSerDe.serialize(DSQLMapExecutorTest.ioConfig(Direction.OUTPUT, "row", DSQLMapExecutorTest.element(CsvSaxWriterFactory.class.getName(), row, CsvRepConfig.newBuilder().setNewLineType(NewLineType.UNIX).build())), new File(folder.toFile(), "outprops.json"));
		ClassLoader original = Thread.currentThread().getContextClassLoader();
		// The new loader is parented by the original one, so existing classes still resolve while
		// files under the temporary project root become reachable as resources.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { projectRoot.toUri().toURL() }, original));
		try {
			MapExecutor executor = new DSQLMapExecutor();
			executor.setUp("flat", new MapLocation("DsqlShop", "flat"));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Trace: Bob has items C3/4 and D9/1, so UNNEST yields the rows Bob,C3,4 and Bob,D9,1
			// after the header.
			MapExecutionStatus status = executor.createMapExecutionCommand(new MapLocation("DsqlShop", "flat"))
					.setSource(new StreamSource(new StringReader("{\"customer\":\"Bob\",\"item\":[{\"sku\":\"C3\",\"qty\":4},{\"sku\":\"D9\",\"qty\":1}]}")))
					.setResult(new StreamResult(out)).execute();
			assertTrue(status.isOK(), status.toString());
			assertEquals("customer,sku,qty\nBob,C3,4\nBob,D9,1\n", new String(out.toByteArray(), StandardCharsets.UTF_8));
		} finally {
			// Restored in finally so that a failed run does not leave the temporary loader on a
			// thread that may go on to run other tests.
			Thread.currentThread().setContextClassLoader(original);
		}
	}
}
