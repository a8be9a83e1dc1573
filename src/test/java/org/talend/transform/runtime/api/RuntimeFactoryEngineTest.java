/*
 * Exports an XQuery map "orders" of project "Shop" into a temporary folder, then runs it in this
 * JVM through the engine that RuntimeFactory.createRuntime() returns. The run reads the sample XML
 * from a reader, writes into an in-memory stream, and its bytes are compared as UTF-8 with the
 * expected XML.
 */
package org.talend.transform.runtime.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.io.config.Direction;
import org.talend.transform.runtime.lib.XQueryMapTestSupport;

class RuntimeFactoryEngineTest {

    @TempDir
    Path projectRoot;

    @Test
    void engineRunsAMapOfAProjectFolder() throws Exception {
        XQueryMapTestSupport.exportMap(projectRoot, "Shop", "orders", XQueryMapTestSupport.XQUERY,
                XQueryMapTestSupport.ioConfig(Direction.INPUT, XQueryMapTestSupport.xml(true)),
                XQueryMapTestSupport.ioConfig(Direction.OUTPUT, XQueryMapTestSupport.xml(false)));
        RuntimeEngine engine = RuntimeFactory.createRuntime();
        // The returned project name must match the name the map was exported under, because the
        // map path below is built from "Shop".
        assertEquals("Shop", engine.addProjectUri(projectRoot.toUri()));

        MapRuntime map = engine.getMapRuntime(new MapPathHelper("Shop", "orders").getMap());
        MapExecutionContext context = engine.getMapExecutionContext();
        context.setSource(new StreamSource(new StringReader(XQueryMapTestSupport.XML_IN)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        context.setResult(new StreamResult(out));
        // The status is checked before the output, so a failed run reports its own status text
        // instead of an output mismatch.
        ExecutionStatus status = map.run(context);

        assertTrue(status.isOK(), status.toString());
        assertEquals(XQueryMapTestSupport.XML_OUT, new String(out.toByteArray(), StandardCharsets.UTF_8));
    }
}
