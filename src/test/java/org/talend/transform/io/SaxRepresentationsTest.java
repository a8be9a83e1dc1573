/*
 * Runs data through the SAX readers and writers of each representation, hash map, XML, JSON and
 * CSV, joined as the map executor joins them. element and config build the IO configs, keyed by
 * in$ or out$ element paths; read connects a reader to a writer as its content handler and parses.
 * Single readers and writers serve one element; the composite reader takes one source per
 * configured element and reads nested ones inside their parent, and the composite writer sends a
 * configured element to its own result. xmlOf and jsonToJson give the text of what is read, as XML
 * through a DOM or as JSON written back.
 */
package org.talend.transform.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.io.config.XmlRepConfig;
import org.talend.transform.io.csv.CsvSaxReaderFactory;
import org.talend.transform.io.hashmap.HashMapSaxReaderFactory;
import org.talend.transform.io.hashmap.HashMapSaxWriterFactory;
import org.talend.transform.io.json.JsonSaxReaderFactory;
import org.talend.transform.io.json.JsonSaxWriterFactory;
import org.talend.transform.io.xml.XmlSaxReaderFactory;
import org.talend.transform.io.xml.XmlSaxWriterFactory;
import org.talend.transform.runtime.common.ExecutionPropertiesUtils;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.XmlTransformUtils;
import org.talend.transform.runtime.lib.MapExecutorImpl;

/**
 * Each representation's reader and writer, joined through the single and composite readers and
 * writers as the map executor joins them.
 */
class SaxRepresentationsTest {

    /**
     * Flat record of a string and an int, read and written as hash maps.
     */
    private static final Schema CUSTOMER = SchemaBuilder.record("customer").fields()
            .name("name").type().stringType().noDefault()
            .name("age").type().intType().noDefault().endRecord();

    private static final Schema ORDER = SchemaBuilder.record("order").fields()
            .name("sku").type().stringType().noDefault()
            .name("qty").type().intType().noDefault().endRecord();

    /**
     * shop holds an array of ORDER records; the composite tests nest order under shop.
     */
    private static final Schema SHOP = SchemaBuilder.record("shop").fields()
            .name("order").type().array().items(ORDER).noDefault().endRecord();

    /**
     * One config cache for all readers and writers of the test instance, taken from a map executor
     * for a map located at p and m.
     */
    private final IOConfigCacheProvider _cache = new MapExecutorImpl().getIOConfigCacheProvider(new MapLocation("p", "m"));

    /**
     * The factory is given by class name and the schema as its JSON text; the representation
     * config may be null for hash maps.
     */
    private static ElementIOConfig element(Class<?> factory, Schema schema, Object repConfig) {
        return ElementIOConfig.newBuilder().setFactoryClass(factory.getName()).setSchemaAsString(schema.toString())
                .setRepConfig(repConfig).build();
    }

    private static IOConfig config(Direction direction, Map<String, ElementIOConfig> elements) {
        return IOConfig.newBuilder().setDirection(direction).setElementIOConfigs(elements).build();
    }

    /**
     * The writer takes the reader's SAX events directly, so parse alone moves all the data.
     */
    private void read(GenericSaxReader reader, GenericSaxWriter writer) throws Exception {
        reader.setContentHandler(writer);
        reader.parse();
    }

    @Test
    void hashMapsThroughSingleReaderAndWriter() throws Exception {
        Map<String, Object> ann = new LinkedHashMap<>();
        ann.put("name", "Ann");
        ann.put("age", 42);
        Map<String, Object> bob = new LinkedHashMap<>();
        bob.put("name", "Bob");
        bob.put("age", 7);
        IOConfig in = config(Direction.INPUT, Collections.singletonMap("in$/customer", element(HashMapSaxReaderFactory.class, CUSTOMER, null)));
        IOConfig out = config(Direction.OUTPUT, Collections.singletonMap("out$/customer", element(HashMapSaxWriterFactory.class, CUSTOMER, null)));
        ObjectResult<Object> result = new ObjectResult<>();

        // The ObjectSource holds the two maps as the records of the input.
        read(new SingleSaxReader(in, null, _cache, getClass().getClassLoader(), new ObjectSource<>(Arrays.asList(ann, bob))),
                new SingleSaxWriter(out, null, _cache, getClass().getClassLoader(), result));

        // The result holds the maps written, equal in order and content to the two read.
        assertEquals(Arrays.asList(ann, bob), result.getObject());
    }

    /**
     * The JSON orders are read into the root element of the XML wrapper, in the JSON namespace.
     */
    @Test
    void jsonInsideXmlThroughCompositeReader() throws Exception {
        Map<String, Source> sources = new LinkedHashMap<>();
        // Sources are keyed by the element path of their config: the XML wrapper and the JSON
        // orders.
        sources.put("in$/shop", new StreamSource(new StringReader("<shop/>")));
        sources.put("in$/shop/order", new StreamSource(new StringReader("[{\"sku\":\"A1\",\"qty\":2},{\"sku\":\"B7\",\"qty\":5}]")));

        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><shop>"
                + "<JSON:order xmlns:JSON=\"urn:valtano:rep:json\"><JSON:sku>A1</JSON:sku><JSON:qty>2</JSON:qty></JSON:order>"
                + "<JSON:order xmlns:JSON=\"urn:valtano:rep:json\"><JSON:sku>B7</JSON:sku><JSON:qty>5</JSON:qty></JSON:order></shop>",
                xmlOf(new CompositeSaxReader(shopWithJsonOrders(), null, _cache, getClass().getClassLoader(), sources)));
    }

    /**
     * The one source of the composite reader, the first element's, is read inside its root element.
     */
    @Test
    void singleSourceThroughCompositeReader() throws Exception {
        // Although the orders are configured as CSV, the only source given is the wrapper's XML,
        // which already holds the order, so the output is plain XML.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><shop><order><sku>A1</sku><qty>2</qty></order></shop>",
                xmlOf(new CompositeSaxReader(shopWith(CsvSaxReaderFactory.class, CsvRepConfig.newBuilder().build()), null, _cache,
                        getClass().getClassLoader(), new StreamSource(new StringReader("<shop><order><sku>A1</sku><qty>2</qty></order></shop>")))));
    }

    private static IOConfig shopWithJsonOrders() {
        return shopWith(JsonSaxReaderFactory.class, JsonRepConfig.newBuilder().build());
    }

    /** The input shop in XML, with its orders in the representation given. */
    private static IOConfig shopWith(Class<?> ordersFactory, Object ordersRepConfig) {
        Map<String, ElementIOConfig> elements = new LinkedHashMap<>();
        ElementIOConfig wrapper = element(XmlSaxReaderFactory.class, SHOP, XmlRepConfig.newBuilder().build());
        // The wrapper's record element path is its root, shop.
        wrapper.setRecordElementPath("shop");
        elements.put("in$/shop", wrapper);
        // The insertion order matters: the first element is the wrapper, whose source is used when
        // only one is given.
        elements.put("in$/shop/order", element(ordersFactory, ORDER, ordersRepConfig));
        return config(Direction.INPUT, elements);
    }

    /** The XML text of what the reader reads. */
    private static String xmlOf(GenericSaxReader reader) throws Exception {
        // The events are built into a DOM first, then serialized, which adds the declaration with
        // standalone="no" seen in the expected texts.
        TransformerHandler dom = ((SAXTransformerFactory) TransformerFactory.newDefaultInstance()).newTransformerHandler();
        DOMResult result = new DOMResult();
        dom.setResult(result);
        reader.setContentHandler(dom);
        reader.parse();
        StringWriter xml = new StringWriter();
        XmlTransformUtils.transform(new DOMSource(result.getNode()), new StreamResult(xml));
        return xml.toString();
    }

    @Test
    void xmlOrdersIntoJsonThroughCompositeWriter() throws Exception {
        // The input is one XML document, read whole; only the output is split.
        IOConfig in = config(Direction.INPUT, Collections.singletonMap("in$/shop",
                element(XmlSaxReaderFactory.class, SHOP, XmlRepConfig.newBuilder().build())));
        Map<String, ElementIOConfig> elements = new LinkedHashMap<>();
        elements.put("out$/shop/order", element(JsonSaxWriterFactory.class, ORDER, JsonRepConfig.newBuilder().build()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The result is keyed by the element path without the out$ prefix that the config's key
        // has.
        Map<String, Result> results = Collections.singletonMap("/shop/order", new StreamResult(bytes));

        read(new SingleSaxReader(in, null, _cache, getClass().getClassLoader(),
                new StreamSource(new StringReader("<shop><order><sku>A1</sku><qty>2</qty></order><order><sku>B7</sku><qty>5</qty></order></shop>"))),
                new CompositeSaxWriter(config(Direction.OUTPUT, elements), null, _cache, getClass().getClassLoader(), results));

        // Each order is written as one JSON object, the objects separated by a space.
        assertEquals("{\"sku\":\"A1\",\"qty\":2} {\"sku\":\"B7\",\"qty\":5}", new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    /**
     * The namespace declared on the configured element reaches its own writer.
     */
    @Test
    void namespacedXmlOrderThroughCompositeWriter() throws Exception {
        IOConfig in = config(Direction.INPUT, Collections.singletonMap("in$/shop",
                element(XmlSaxReaderFactory.class, SHOP, XmlRepConfig.newBuilder().build())));
        StringWriter xml = new StringWriter();
        // Only the order element has a result; the shop around it is not written.
        Map<String, Result> results = Collections.singletonMap("/shop/order", new StreamResult(xml));

        read(new SingleSaxReader(in, null, _cache, getClass().getClassLoader(), new StreamSource(new StringReader(
                "<shop><p:order xmlns:p=\"urn:p\"><p:sku>A1</p:sku><p:qty>2</p:qty></p:order></shop>"))),
                new CompositeSaxWriter(config(Direction.OUTPUT, Collections.singletonMap("out$/shop/order",
                        element(XmlSaxWriterFactory.class, ORDER, XmlRepConfig.newBuilder().build()))), null, _cache,
                        getClass().getClassLoader(), results));

        // The p prefix and its namespace declaration are kept on the order and its children in the
        // order's own document.
        assertTrue(xml.toString().endsWith("?><p:order xmlns:p=\"urn:p\"><p:sku>A1</p:sku><p:qty>2</p:qty></p:order>"),
                xml.toString());
    }

    /**
     * A result naming only a file, with an encoding that does not exist: the XML writer cannot be
     * made, and the file opened for it is closed again.
     */
    @Test
    void xmlWriterNotMadeLeavesItsFileClosed(@TempDir Path dir) throws Exception {
        // Canonical, so it compares equal to the resolved targets of the process's open file
        // descriptors.
        File file = dir.resolve("order.xml").toFile().getCanonicalFile();
        IOConfig out = config(Direction.OUTPUT, Collections.singletonMap("out$/order",
                element(XmlSaxWriterFactory.class, ORDER, XmlRepConfig.newBuilder().setEncoding("no-such-encoding").build())));

        // The unknown encoding makes the writer fail with SaxWriterException during construction.
        assertThrows(SaxWriterException.class, () -> new SingleSaxWriter(out, null, _cache, getClass().getClassLoader(), new StreamResult(file)));

        // Each entry of /proc/self/fd resolves to a file the process has open; none may be the
        // order file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(file, fd.getCanonicalFile(), "the file is still open");
        }
    }

    /**
     * A value after an array goes into its record, not into the array.
     */
    @Test
    void jsonValueAfterArrayStaysInItsRecord() throws Exception {
        // note comes after two arrays in the schema and in the XML, so it is written only if the
        // writer has left both arrays.
        Schema shop = SchemaBuilder.record("shop").fields()
                .name("order").type().array().items(ORDER).noDefault()
                .name("tag").type().array().items().stringType().noDefault()
                .name("note").type().stringType().noDefault().endRecord();
        IOConfig in = config(Direction.INPUT, Collections.singletonMap("in$/shop", element(XmlSaxReaderFactory.class, shop, XmlRepConfig.newBuilder().build())));
        IOConfig out = config(Direction.OUTPUT, Collections.singletonMap("out$/shop", element(JsonSaxWriterFactory.class, shop, JsonRepConfig.newBuilder().build())));
        StringWriter json = new StringWriter();

        read(new SingleSaxReader(in, null, _cache, getClass().getClassLoader(), new StreamSource(new StringReader(
                "<shop><order><sku>A1</sku><qty>2</qty></order><tag>new</tag><tag>sale</tag><note>hi</note></shop>"))),
                new SingleSaxWriter(out, null, _cache, getClass().getClassLoader(), new StreamResult(json)));

        // note is a field of the shop object, after the closed tag array.
        assertEquals("{\"order\":[{\"sku\":\"A1\",\"qty\":2}],\"tag\":[\"new\",\"sale\"],\"note\":\"hi\"}", json.toString());
    }

    /**
     * A bytes value is written as its text, a number or not.
     */
    @Test
    void xmlBytesIntoJsonAsText() throws Exception {
        Schema doc = SchemaBuilder.record("doc").fields()
                .name("data").type().bytesType().noDefault()
                .name("code").type().bytesType().noDefault().endRecord();
        // Both fields are bytes in the schema, read from plain XML text.
        IOConfig in = config(Direction.INPUT, Collections.singletonMap("in$/doc", element(XmlSaxReaderFactory.class, doc, XmlRepConfig.newBuilder().build())));
        IOConfig out = config(Direction.OUTPUT, Collections.singletonMap("out$/doc", element(JsonSaxWriterFactory.class, doc, JsonRepConfig.newBuilder().build())));
        StringWriter json = new StringWriter();

        read(new SingleSaxReader(in, null, _cache, getClass().getClassLoader(), new StreamSource(new StringReader("<doc><data>ab</data><code>12</code></doc>"))),
                new SingleSaxWriter(out, null, _cache, getClass().getClassLoader(), new StreamResult(json)));

        // code holds 12, which looks like a number, and is still written as the string "12".
        assertEquals("{\"data\":\"ab\",\"code\":\"12\"}", json.toString());
    }

    /**
     * A JSON null, as an array item or a map value, gives no element and no text.
     */
    @Test
    void jsonNullsGiveNoElement() throws Exception {
        Schema shop = SchemaBuilder.record("shop").fields()
                .name("tag").type().array().items().stringType().noDefault()
                .name("price").type().map().values().stringType().noDefault().endRecord();
        IOConfig in = config(Direction.INPUT, Collections.singletonMap("in$/shop", element(JsonSaxReaderFactory.class, shop, JsonRepConfig.newBuilder().build())));

        // The null between a and b gives no tag element, and the null value of x leaves an entry
        // with its key and no value element.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><JSON:shop xmlns:JSON=\"urn:valtano:rep:json\">"
                + "<JSON:tag>a</JSON:tag><JSON:tag>b</JSON:tag><JSON:price><JSON:entry><JSON:key>x</JSON:key></JSON:entry></JSON:price></JSON:shop>",
                xmlOf(new SingleSaxReader(in, null, _cache, getClass().getClassLoader(),
                        new StreamSource(new StringReader("{\"tag\":[\"a\",null,\"b\"],\"price\":{\"x\":null}}")))));
    }

    /**
     * Each item of an array in a map stays in the array of its key.
     */
    @Test
    void jsonArraysInMapKeepAllTheirItems() throws Exception {
        Schema shop = SchemaBuilder.record("shop").fields()
                .name("tags").type().map().values().array().items().stringType().noDefault()
                .name("orders").type().map().values().array().items(ORDER).noDefault().endRecord();
        // k1 has two items and k2 one; the output must keep each item under its own key and keep
        // both orders under x.
        String text = "{\"tags\":{\"k1\":[\"a\",\"b\"],\"k2\":[\"c\"]},\"orders\":{\"x\":[{\"sku\":\"A1\",\"qty\":2},{\"sku\":\"B7\",\"qty\":5}]}}";

        assertEquals(text, jsonToJson(shop, text));
    }

    /**
     * Each item of an array of arrays of nullable records is written as its record.
     */
    @Test
    void jsonNestedArrayOfNullableRecordsKeepsItsItems() throws Exception {
        Schema shop = SchemaBuilder.record("shop").fields()
                .name("rows").type().array().items().array().items(Schema.createUnion(Schema.create(Schema.Type.NULL), ORDER))
                .noDefault().endRecord();
        String text = "{\"rows\":[[{\"sku\":\"A1\",\"qty\":2},{\"sku\":\"B7\",\"qty\":5}]]}";

        assertEquals(text, jsonToJson(shop, text));
    }

    /**
     * A text with a quote, a backslash or a line break is read as the text, not as its JSON escapes.
     */
    @Test
    void jsonTextWithEscapesKeepsItsCharacters() throws Exception {
        Schema shop = SchemaBuilder.record("shop").fields().name("note").type().stringType().noDefault().endRecord();
        // The JSON holds escaped quotes, an escaped backslash and \n; reading must unescape them
        // and writing must escape them again, giving the same text.
        String text = "{\"note\":\"say \\\"hi\\\" in C:\\\\temp\\n\"}";

        assertEquals(text, jsonToJson(shop, text));
    }

    /** The JSON text read and written again with the element shop of the schema given. */
    private String jsonToJson(Schema shop, String text) throws Exception {
        // The same schema in and out, so a faithful read and write reproduces the text exactly.
        IOConfig in = config(Direction.INPUT, Collections.singletonMap("in$/shop", element(JsonSaxReaderFactory.class, shop, JsonRepConfig.newBuilder().build())));
        IOConfig out = config(Direction.OUTPUT, Collections.singletonMap("out$/shop", element(JsonSaxWriterFactory.class, shop, JsonRepConfig.newBuilder().build())));
        StringWriter json = new StringWriter();
        read(new SingleSaxReader(in, null, _cache, getClass().getClassLoader(), new StreamSource(new StringReader(text))),
                new SingleSaxWriter(out, null, _cache, getClass().getClassLoader(), new StreamResult(json)));
        return json.toString();
    }

    /**
     * With a single element path, the element at that path is written and an element whose name
     * only begins with the path's last step is not.
     */
    @Test
    void singleElementPathWritesOnlyItsElement() throws Exception {
        Map<String, Object> ann = new LinkedHashMap<>();
        ann.put("name", "Ann");
        ann.put("age", 42);
        IOConfig in = config(Direction.INPUT, Collections.singletonMap("in$/customer", element(HashMapSaxReaderFactory.class, CUSTOMER, null)));
        IOConfig out = config(Direction.OUTPUT, Collections.singletonMap("out$/customer", element(JsonSaxWriterFactory.class, CUSTOMER, JsonRepConfig.newBuilder().build())));
        // /customer is the element's own path; /cust only begins its last step and must match
        // nothing.
        for (String path : Arrays.asList("/customer", "/cust")) {
            StringWriter json = new StringWriter();
            // The single-element path goes to the writer through its execution properties.
            Map<String, Object> props = ExecutionPropertiesUtils.setOutputSingleElemXPath(new HashMap<>(), path);

            read(new SingleSaxReader(in, null, _cache, getClass().getClassLoader(), new ObjectSource<>(Arrays.asList(ann))),
                    new SingleSaxWriter(out, props, _cache, getClass().getClassLoader(), new StreamResult(json)));

            // For /cust nothing is written, so the output stays empty.
            assertEquals(path.equals("/customer") ? "{\"name\":\"Ann\",\"age\":42}" : "", json.toString(), path);
        }
    }
}
