package org.talend.transform.runtime.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.io.config.Direction;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;

class XQueryMapExecutorTest {

    private static final String XML_IN = "<order><customer>Ann</customer>"
            + "<item><sku>A1</sku><qty>2</qty></item><item><sku>B7</sku><qty>5</qty></item></order>";

    /** Keeps the order, doubles the quantities. */
    private static final String XQUERY = "<order>{/order/customer}"
            + "{for $i in /order/item return <item>{$i/sku}<qty>{2 * xs:int($i/qty)}</qty></item>}</order>";

    @TempDir
    Path projectRoot;

    private final ClassLoader _original = Thread.currentThread().getContextClassLoader();

    @AfterEach
    void restoreLoader() {
        Thread.currentThread().setContextClassLoader(_original);
    }

    private MapExecutor setUp(String map, boolean jsonIn, boolean jsonOut) throws Exception {
        ClassLoader cl = XQueryMapTestSupport.exportMap(projectRoot, "Shop", map, XQUERY,
                XQueryMapTestSupport.ioConfig(Direction.INPUT, jsonIn ? XQueryMapTestSupport.json(true) : XQueryMapTestSupport.xml(true)),
                XQueryMapTestSupport.ioConfig(Direction.OUTPUT, jsonOut ? XQueryMapTestSupport.json(false) : XQueryMapTestSupport.xml(false)));
        Thread.currentThread().setContextClassLoader(cl);
        MapExecutor executor = MapExecutorFactory.get();
        executor.setUp(map, new MapLocation("Shop", map));
        return executor;
    }

    private static MapExecutionStatus run(MapExecutor executor, String map, String input, ByteArrayOutputStream out) {
        return executor.createMapExecutionCommand(new MapLocation("Shop", map))
                .setSource(new StreamSource(new StringReader(input))).setResult(new StreamResult(out)).execute();
    }

    @Test
    void xmlInXmlOut() throws Exception {
        MapExecutor executor = setUp("xml2xml", false, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MapExecutionStatus status = run(executor, "xml2xml", XML_IN, out);
        assertTrue(status.isOK(), status.toString());
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><order><customer>Ann</customer>"
                + "<item><sku>A1</sku><qty>4</qty></item><item><sku>B7</sku><qty>10</qty></item></order>",
                new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    void malformedInputGivesAnErrorStatus() throws Exception {
        MapExecutor executor = setUp("broken", false, false);
        MapExecutionStatus status = run(executor, "broken", "<order><customer>Ann</order>", new ByteArrayOutputStream());
        assertFalse(status.isOK());
        assertEquals(SeverityLevel.FATAL, status.getHighestSeverityLevel());
    }
}
