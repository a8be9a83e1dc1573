/*
 * Runs XQuery maps through the executor from MapExecutorFactory.get(false), on maps that
 * XQueryMapTestSupport exports into a temporary project named Shop. Each setUp exports a map,
 * installs the class loader that exportMap returns as the thread's context loader, and calls the
 * executor's setUp. run then executes one command from a string into a byte stream and returns its
 * status. The expected outputs show the query doubling every qty: A1 2 becomes 4, B7 5 becomes 10
 * and C3 1 becomes 2. The cases cover XML and JSON in both directions, two maps on one executor,
 * input streamed at /order/item, an output stream closed early, and malformed input.
 */
package org.talend.transform.runtime.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;

class XQueryMapExecutorTest {

    private static final String XML_IN = XQueryMapTestSupport.XML_IN;

    /**
     * XML_OUT is what the query writes both for XML_IN and for the equivalent JSON order in
     * jsonInXmlOut.
     */
    private static final String XML_OUT = XQueryMapTestSupport.XML_OUT;

    @TempDir
    Path projectRoot;

    /**
     * Captured when the test instance is created, before any test installs the loader of an
     * exported map.
     */
    private final ClassLoader _original = Thread.currentThread().getContextClassLoader();

    @AfterEach
    void restoreLoader() {
        // Runs after each test so that a loader from exportMap does not stay on the thread.
        Thread.currentThread().setContextClassLoader(_original);
    }

    private MapExecutor setUp(String map, boolean jsonIn, boolean jsonOut) throws Exception {
        // The boolean passed to json and xml is true for the input element config and false for
        // the output one.
        return setUp(map, jsonIn ? XQueryMapTestSupport.json(true) : XQueryMapTestSupport.xml(true),
                jsonOut ? XQueryMapTestSupport.json(false) : XQueryMapTestSupport.xml(false));
    }

    private MapExecutor setUp(String map, ElementIOConfig in, ElementIOConfig out) throws Exception {
        ClassLoader cl = XQueryMapTestSupport.exportMap(projectRoot, "Shop", map, XQueryMapTestSupport.XQUERY,
                XQueryMapTestSupport.ioConfig(Direction.INPUT, in), XQueryMapTestSupport.ioConfig(Direction.OUTPUT, out));
        // Setting the context loader replaces whatever loader the thread had, rather than wrapping
        // it, and it is done before executor.setUp.
        Thread.currentThread().setContextClassLoader(cl);
        MapExecutor executor = MapExecutorFactory.get(false);
        executor.setUp(map, new MapLocation("Shop", map));
        return executor;
    }

    private static MapExecutionStatus run(MapExecutor executor, String map, String input, ByteArrayOutputStream out) {
        // execute returns the finished status, with the output already written to out.
        return executor.createMapExecutionCommand(new MapLocation("Shop", map))
                .setSource(new StreamSource(new StringReader(input))).setResult(new StreamResult(out)).execute();
    }

    @Test
    void xmlInJsonOut() throws Exception {
        MapExecutor executor = setUp("xml2json", false, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MapExecutionStatus status = run(executor, "xml2json", XML_IN, out);
        assertTrue(status.isOK(), status.toString());
        // Trace: A1 qty 2 and B7 qty 5 come out as 4 and 10, written as compact JSON.
        assertEquals("{\"customer\":\"Ann\",\"item\":[{\"sku\":\"A1\",\"qty\":4},{\"sku\":\"B7\",\"qty\":10}]}",
                new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    void jsonInXmlOut() throws Exception {
        MapExecutor executor = setUp("json2xml", true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MapExecutionStatus status = run(executor, "json2xml",
                "{\"customer\":\"Ann\",\"item\":[{\"sku\":\"A1\",\"qty\":2},{\"sku\":\"B7\",\"qty\":5}]}", out);
        assertTrue(status.isOK(), status.toString());
        assertEquals(XML_OUT, new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    /** A second map set up in the same process does not replace the query of the first. */
    @Test
    void eachMapRunsItsOwnQuery() throws Exception {
        MapExecutor executor = setUp("first", false, false);
        // The second map's query is the constant <order/>, so if it had replaced the first map's
        // query, running first would produce that instead of XML_OUT.
        Thread.currentThread().setContextClassLoader(XQueryMapTestSupport.exportMap(projectRoot, "Shop", "other", "<order/>",
                XQueryMapTestSupport.ioConfig(Direction.INPUT, XQueryMapTestSupport.xml(true)),
                XQueryMapTestSupport.ioConfig(Direction.OUTPUT, XQueryMapTestSupport.xml(false))));
        // The same executor object is now also set up for "other", under the loader of the second
        // export.
        executor.setUp("other", new MapLocation("Shop", "other"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MapExecutionStatus status = run(executor, "first", XML_IN, out);
        assertTrue(status.isOK(), status.toString());
        assertEquals(XML_OUT, new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    private static ElementIOConfig streamedItems(ElementIOConfig element) {
        // Copies element through newBuilder(element) and adds /order/item as the stream element
        // path; the streaming tests apply this to both the input and the output config.
        return ElementIOConfig.newBuilder(element).setStreamElementPath("/order/item").build();
    }

    /** Streamed at /order/item: the map runs on each item with its order; the outputs make one document. */
    @Test
    void streamedItemsGiveOneDocument() throws Exception {
        // The input holds three items, A1 2, B7 5 and C3 1, which the query turns into 4, 10 and
        // 2.
        String in = "<order><customer>Ann</customer><item><sku>A1</sku><qty>2</qty></item>"
                + "<item><sku>B7</sku><qty>5</qty></item><item><sku>C3</sku><qty>1</qty></item></order>";
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        MapExecutionStatus status = run(setUp("streamxml", streamedItems(XQueryMapTestSupport.xml(true)),
                streamedItems(XQueryMapTestSupport.xml(false))), "streamxml", in, xml);
        assertTrue(status.isOK(), status.toString());
        // The expected result is XML_OUT with C3's doubled item added before the single closing
        // </order>. The per-item outputs are joined inside one order element rather than written
        // as separate documents.
        assertEquals(XML_OUT.replace("</order>", "<item><sku>C3</sku><qty>2</qty></item></order>"),
                new String(xml.toByteArray(), StandardCharsets.UTF_8));
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        // A fresh export and executor handle the JSON case, while the input is still streamed XML.
        status = run(setUp("streamjson", streamedItems(XQueryMapTestSupport.xml(true)),
                streamedItems(XQueryMapTestSupport.json(false))), "streamjson", in, json);
        assertTrue(status.isOK(), status.toString());
        // Likewise, the result is one JSON object whose item array holds all three results in
        // input order.
        assertEquals("{\"customer\":\"Ann\",\"item\":[{\"sku\":\"A1\",\"qty\":4},{\"sku\":\"B7\",\"qty\":10},"
                + "{\"sku\":\"C3\",\"qty\":2}]}", new String(json.toByteArray(), StandardCharsets.UTF_8));
    }

    /** The reader of the output stream stops early: closing it ends the run, which has more than the pipe holds. */
    @Test
    void streamedOutputClosedBeforeItsEnd() throws Exception {
        MapExecutor executor = setUp("closed", false, false);
        // Adds 10000 copies of a 38-character item, so roughly 380,000 more characters of input
        // and a matching amount of output.
        String in = XML_IN.replace("</order>", "<item><sku>C3</sku><qty>1</qty></item>".repeat(10000) + "</order>");
        // executeToStream takes no result; the caller reads the output from the returned stream
        // instead.
        InputStream out = executor.createMapExecutionCommand(new MapLocation("Shop", "closed"))
                .setSource(new StreamSource(new StringReader(in))).executeToStream();
        // Reads only the first byte of the XML output and leaves the rest unread.
        assertEquals('<', out.read());
        // assertTimeoutPreemptively runs close on another thread and fails the test if it has not
        // returned within 30 seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(30), out::close);
    }

    @Test
    void malformedInputGivesAnErrorStatus() throws Exception {
        MapExecutor executor = setUp("broken", false, false);
        // The customer element is closed by </order>, so the input cannot be parsed.
        MapExecutionStatus status = run(executor, "broken", "<order><customer>Ann</order>", new ByteArrayOutputStream());
        assertFalse(status.isOK());
        // The parse failure comes back in the status, not as an exception.
        assertEquals(SeverityLevel.FATAL, status.getHighestSeverityLevel());
        // streamed: the error comes after the first item's output
        status = run(setUp("streambroken", streamedItems(XQueryMapTestSupport.xml(true)),
                streamedItems(XQueryMapTestSupport.xml(false))), "streambroken",
                "<order><customer>Ann</customer><item><sku>A1</sku><qty>2</qty></item><item><sku>B7</order>",
                new ByteArrayOutputStream());
        // The first item's output has already been written when the second item breaks off, yet
        // the highest level is still FATAL.
        assertEquals(SeverityLevel.FATAL, status.getHighestSeverityLevel());
    }
}
