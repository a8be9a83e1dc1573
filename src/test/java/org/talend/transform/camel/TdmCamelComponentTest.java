/*
 * Runs the tdm and tdmsample Camel endpoints and TdmProcessor against a map that the setup writes
 * into a temporary project root. exportMap writes an XQuery that doubles qty, plus serialized
 * input and output IO configs, under __tdm/<map path>. It then puts a class loader over the
 * project root in front of the context class loader, and stop puts the original loader back. Each
 * test calls route to add its routes and start the context, sends bodies, and checks what reaches
 * mock:out and the execution status left on the exchange.
 */
package org.talend.transform.camel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.mock.MockEndpoint;
import org.apache.camel.impl.DefaultCamelContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.io.config.ConfigSerDe;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.XmlRepConfig;
import org.talend.transform.io.xml.XmlSaxReaderFactory;
import org.talend.transform.io.xml.XmlSaxWriterFactory;
import org.talend.transform.runtime.api.ExecutionStatus;
import org.talend.transform.runtime.common.ExecutorIOConfig;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutorConfig;
import org.talend.transform.runtime.common.SeverityLevel;

/**
 * Runs an exported XML to XML map (the test writes it) through the Camel component, the sample
 * endpoint and the processor.
 */
class TdmCamelComponentTest {

    /**
     * The map path relative to __tdm, used both as the folder the setup writes and as the path of
     * every tdm endpoint.
     */
    private static final String MAP = "Shop/Maps/orders";

    /**
     * The map copies customer and doubles qty, so the 2 here becomes the 4 in XML_OUT, which also
     * starts with an XML declaration.
     */
    private static final String XML_IN = "<order><customer>Ann</customer><qty>2</qty></order>";

    private static final String XML_OUT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<order><customer>Ann</customer><qty>4</qty></order>";

    /**
     * JUnit makes a fresh directory for each test, and it serves as the class path root that holds
     * __tdm.
     */
    @TempDir
    Path projectRoot;

    /**
     * Captured when the test instance is created, before exportMap replaces the context class
     * loader, so stop can restore it.
     */
    private final ClassLoader _original = Thread.currentThread().getContextClassLoader();

    /**
     * Created anew by each exportMap and stopped in stop, so routes from one test never serve
     * another.
     */
    private CamelContext _context;

    @BeforeEach
    void exportMap() throws IOException {
        // One record schema serves both directions, because the map keeps the element shape and
        // changes only the value of qty.
        Schema order = SchemaBuilder.record("order").fields().requiredString("customer").requiredInt("qty").endRecord();
        Path folder = projectRoot.resolve("__tdm/" + MAP);
        Files.createDirectories(folder);
        // qty is cast with xs:int before it is doubled, and customer is copied through unchanged.
        Files.write(folder.resolve(MapExecutorConfig.XQUERY_SOURCE),
                "<order>{/order/customer}<qty>{2 * xs:int(/order/qty)}</qty></order>".getBytes(StandardCharsets.UTF_8));
        // The configs go under the file names ExecutorIOConfig defines, in the same folder as the
        // XQuery source.
        ConfigSerDe.serialize(ioConfig(Direction.INPUT, XmlSaxReaderFactory.class, order),
                new File(folder.toFile(), ExecutorIOConfig.INPUT_PROPERTIES_CONFIG));
        ConfigSerDe.serialize(ioConfig(Direction.OUTPUT, XmlSaxWriterFactory.class, order),
                new File(folder.toFile(), ExecutorIOConfig.OUTPUT_PROPERTIES_CONFIG));
        // the map executor reads the exported map through the context class loader
        Thread.currentThread().setContextClassLoader(
                new URLClassLoader(new URL[] { projectRoot.toUri().toURL() }, _original));
        _context = new DefaultCamelContext();
    }

    /**
     * Builds a config with one element for the SAX reader or writer factory. Its key gets the
     * prefix in$ for input and out$ for output, so the input key is in$/order.
     */
    private static IOConfig ioConfig(Direction direction, Class<?> factory, Schema schema) {
        ElementIOConfig element = ElementIOConfig.newBuilder().setFactoryClass(factory.getName())
                .setSchemaAsString(schema.toString()).setRepConfig(XmlRepConfig.newBuilder().build()).build();
        return IOConfig.newBuilder().setDirection(direction)
                .setElementIOConfigs(Collections.singletonMap((direction == Direction.INPUT ? "in$" : "out$") + "/order", element))
                .build();
    }

    @AfterEach
    void stop() throws Exception {
        // The loader is restored after the context stops, so later tests see the class path they
        // started with.
        _context.stop();
        Thread.currentThread().setContextClassLoader(_original);
    }

    /**
     * Adds a route from the given endpoint, either through a TdmProcessor or to an endpoint URI,
     * and ends every route at mock:out. A second call adds one more route to the same context, and
     * both routes feed the same mock.
     */
    private MockEndpoint route(String from, Object to) throws Exception {
        _context.addRoutes(new RouteBuilder() {
            @Override
            public void configure() {
                if (to instanceof TdmProcessor)
                    from(from).process((TdmProcessor) to).to("mock:out");
                else
                    from(from).to((String) to).to("mock:out");
            }
        });
        _context.start();
        return _context.getEndpoint("mock:out", MockEndpoint.class);
    }

    @Test
    void mapEndpointTurnsTheBodyIntoTheMapOutput() throws Exception {
        // With exceptionThreshold=error, the malformed body sent below ends with a TdmException on
        // the exchange instead of a body at mock:out.
        MockEndpoint out = route("direct:in", "tdm:" + MAP + "?exceptionThreshold=error");
        out.expectedBodiesReceived(XML_OUT);

        Exchange done = _context.createProducerTemplate().send("direct:in", e -> e.getIn().setBody(XML_IN));
        out.assertIsSatisfied();
        // The run leaves the map's status on the exchange property TdmProcessor.EXECUTION_STATUS,
        // whether the run succeeds or fails.
        assertTrue(done.getProperty(TdmProcessor.EXECUTION_STATUS, MapExecutionStatus.class).isOK());

        // malformed XML gives a fatal status: the exchange fails with it and mock:out gets nothing more
        Exchange failed = _context.createProducerTemplate().send("direct:in",
                e -> e.getIn().setBody("<order><customer>Ann</order>"));
        TdmException error = assertInstanceOf(TdmException.class, failed.getException());
        assertEquals(SeverityLevel.FATAL, error.getExecutionStatus().getHighestSeverityLevel());
        assertFalse(failed.getProperty(TdmProcessor.EXECUTION_STATUS, MapExecutionStatus.class).isOK());
        // The mock still expects only the first body, which shows that the failed exchange never
        // reached it.
        out.assertIsSatisfied();
    }

    @Test
    void eclipseRuntimeOptionsRunTheMapOnTheEngineExecutor() throws Exception {
        // the engine finds the projects of the class path through __tdm/.content
        Files.write(projectRoot.resolve("__tdm/.content"), ("/" + MAP + "/transform.xquery\n").getBytes(StandardCharsets.UTF_8));
        // Both routes run the same map through the engine executor, one chosen by
        // requiresEclipseRuntime and one by projectArchives, so mock:out expects two identical
        // bodies.
        MockEndpoint out = route("direct:in", "tdm:" + MAP + "?requiresEclipseRuntime=true");
        route("direct:archives", "tdm:" + MAP + "?projectArchives=Shop.zip");
        out.expectedBodiesReceived(XML_OUT, XML_OUT);

        for (String from : new String[] { "direct:in", "direct:archives" }) {
            Exchange done = _context.createProducerTemplate().send(from, e -> e.getIn().setBody(XML_IN));
            // the status of a run through the engine, as runtime.api.MapExecutorImpl gives it
            assertInstanceOf(ExecutionStatus.class, done.getProperty(TdmProcessor.EXECUTION_STATUS));
        }
        out.assertIsSatisfied();
    }

    @Test
    void sampleEndpointSendsTheSampleNumberTimes() throws Exception {
        // the sample endpoint reads samples/<map path>/sample.dat from the working directory
        Path samples = Paths.get("samples");
        // Remembered so that cleanup removes only this test's subtree if samples already existed,
        // or the whole samples directory if this test created it.
        boolean hadSamples = Files.exists(samples);
        Path sample = samples.resolve("TdmCamelComponentTest/" + MAP + "/sample.dat");
        Files.createDirectories(sample.getParent());
        Files.write(sample, XML_IN.getBytes(StandardCharsets.UTF_8));
        try {
            // Here the sample endpoint is the consumer and emits the file by itself, so the test
            // sends nothing into the route.
            MockEndpoint out = route("tdmsample:TdmCamelComponentTest/" + MAP + "?numberTimes=3", "tdm:" + MAP);
            out.expectedMessageCount(3);
            // The consumer runs on its own thread, so the mock waits up to 20 seconds for the
            // three messages.
            out.setResultWaitTime(20000);
            out.assertIsSatisfied();
            // a byte[] body gives a byte[] map output
            for (Exchange e : out.getExchanges())
                assertArrayEquals(XML_OUT.getBytes(StandardCharsets.UTF_8), e.getIn().getBody(byte[].class));
            // The count is checked again after a pause: it is still 3, which shows the endpoint
            // stops after numberTimes messages.
            Thread.sleep(700);
            assertEquals(3, out.getReceivedCounter());
        } finally {
            Path root = hadSamples ? samples.resolve("TdmCamelComponentTest") : samples;
            try (Stream<Path> files = Files.walk(root)) {
                // Reverse order deletes files before their directories, because a directory must
                // be empty before it can be deleted.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    @Test
    void processorRunsTheMapInARoute() throws Exception {
        TdmProcessor processor = new TdmProcessor(MAP);
        // With byteArray, the output body is a byte[] even though a String body is sent in.
        processor.setOutputType("byteArray");
        MockEndpoint out = route("direct:in", processor);

        _context.createProducerTemplate().sendBody("direct:in", XML_IN);
        assertArrayEquals(XML_OUT.getBytes(StandardCharsets.UTF_8), out.getExchanges().get(0).getIn().getBody(byte[].class));
    }

    @Test
    void unknownOptionValuesAreRefused() {
        TdmProcessor processor = new TdmProcessor(MAP);
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> processor.setOutputType("xml"));
        // The message lists the four accepted values: default, string, byteArray and inputStream.
        assertEquals("Invalid output type xml: use default, string, byteArray or inputStream", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> processor.setExceptionThreshold("INFO"));
        // A refused value leaves the fresh processor's threshold at THRESHOLD_FATAL.
        assertEquals(TdmProcessor.THRESHOLD_FATAL, processor.getExceptionThreshold());
    }
}
