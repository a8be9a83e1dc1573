/*
 * Writes a map folder the way an exported map is laid out and gives test code the pieces to fill
 * it: a two-level order schema, an XQuery over it, a sample input and its expected output. xml and
 * json build the per-element reader or writer configuration, ioConfig wraps one of them under an
 * element key, and exportMap writes the XQuery plus the input and output configurations. exportMap
 * then returns a class loader rooted at the project folder.
 */
package org.talend.transform.runtime.lib;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.talend.transform.io.config.ConfigSerDe;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.io.config.XmlRepConfig;
import org.talend.transform.io.json.JsonSaxReaderFactory;
import org.talend.transform.io.json.JsonSaxWriterFactory;
import org.talend.transform.io.xml.XmlSaxReaderFactory;
import org.talend.transform.io.xml.XmlSaxWriterFactory;

/**
 * Writes an exported map, as the studio exports it, into a project folder: under
 * {@code __tdm/<project>/Maps/<map>/} the XQuery and the input and output configurations.
 */
public final class XQueryMapTestSupport {

    /**
     * A record with a string customer and an array of item records, each with a string sku and an
     * int qty; both xml and json put its string form into the element configuration.
     */
    public static final Schema ORDER = SchemaBuilder.record("order").fields()
            .name("customer").type().stringType().noDefault()
            .name("item").type().array().items(SchemaBuilder.record("item").fields()
                    .name("sku").type().stringType().noDefault()
                    .name("qty").type().intType().noDefault().endRecord()).noDefault()
            .endRecord();

    /**
     * Keeps the order, doubles the quantities; the input elements are matched in any namespace, as
     * each representation reader has its own.
     */
    public static final String XQUERY = "<order><customer>{string(/*:order/*:customer)}</customer>"
            + "{for $i in /*:order/*:item return <item><sku>{string($i/*:sku)}</sku><qty>{2 * xs:int($i/*:qty)}</qty></item>}</order>";

    /**
     * Two items with quantities 2 and 5, so the XQuery must produce 4 and 10.
     */
    public static final String XML_IN = "<order><customer>Ann</customer>"
            + "<item><sku>A1</sku><qty>2</qty></item><item><sku>B7</sku><qty>5</qty></item></order>";

    /**
     * The expected writer output: the same order with 2 doubled to 4 and 5 to 10, led by an XML
     * declaration and with no whitespace between elements.
     */
    public static final String XML_OUT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><order><customer>Ann</customer>"
            + "<item><sku>A1</sku><qty>4</qty></item><item><sku>B7</sku><qty>10</qty></item></order>";

    private XQueryMapTestSupport() {
    }

    /**
     * true picks the SAX reader factory for a map input and false the SAX writer factory for an
     * output; the representation config is left at its defaults.
     */
    public static ElementIOConfig xml(boolean input) {
        return ElementIOConfig.newBuilder()
                .setFactoryClass((input ? XmlSaxReaderFactory.class : XmlSaxWriterFactory.class).getName())
                .setSchemaAsString(ORDER.toString()).setRepConfig(XmlRepConfig.newBuilder().build()).build();
    }

    /**
     * Same as xml but with the JSON reader and writer factories and a default JSON representation
     * config.
     */
    public static ElementIOConfig json(boolean input) {
        return ElementIOConfig.newBuilder()
                .setFactoryClass((input ? JsonSaxReaderFactory.class : JsonSaxWriterFactory.class).getName())
                .setSchemaAsString(ORDER.toString()).setRepConfig(JsonRepConfig.newBuilder().build()).build();
    }

    public static IOConfig ioConfig(Direction direction, ElementIOConfig element) {
        // INPUT gives "in$/order"; any other direction, including null, gives "out$/order".
        String key = (direction == Direction.INPUT ? "in$" : "out$") + "/order";
        // The element map has one entry, so each configuration describes only the order element.
        return IOConfig.newBuilder().setDirection(direction)
                .setElementIOConfigs(Collections.singletonMap(key, element)).build();
    }

    /**
     * Writes the map into the project folder and returns a class loader that sees it.
     */
    public static ClassLoader exportMap(Path projectRoot, String project, String map, String xquery, IOConfig in,
            IOConfig out) throws IOException {
        // For example project "TestRunShop" and map "orders" give __tdm/TestRunShop/Maps/orders
        // under projectRoot; missing parent folders are created.
        Path folder = projectRoot.resolve("__tdm/" + project + "/Maps/" + map);
        Files.createDirectories(folder);
        // File names come from the executor's own constants, so the layout stays the one the
        // executor reads.
        Files.write(folder.resolve(MapExecutorConfig.XQUERY_SOURCE), xquery.getBytes(StandardCharsets.UTF_8));
        ConfigSerDe.serialize(in, new File(folder.toFile(), ExecutorIOConfig.INPUT_PROPERTIES_CONFIG));
        ConfigSerDe.serialize(out, new File(folder.toFile(), ExecutorIOConfig.OUTPUT_PROPERTIES_CONFIG));
        // Rooting the loader at projectRoot makes the written files reachable as resources under
        // __tdm/...; any other lookup falls back to this class's own loader.
        return new URLClassLoader(new URL[] { projectRoot.toUri().toURL() }, XQueryMapTestSupport.class.getClassLoader());
    }
}
