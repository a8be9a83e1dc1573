/*
 * Runs Avro conversions end to end by wiring a SingleSaxReader to a SingleSaxWriter, each built
 * from a one-element IOConfig over the ORDER schema. There are three paths: in-memory
 * GenericRecords into an Avro data file, a JSON array into a data file, and schema-less binary
 * records behind a skipped prefix into JSON text. Data files are checked by reading them back with
 * DataFileStream and comparing the toString form of the record lists. Because the writer is the
 * reader's content handler, parse() is the only call needed once the two are wired.
 */
package org.talend.transform.io.avro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.junit.jupiter.api.Test;
import org.talend.transform.io.ObjectSource;
import org.talend.transform.io.SingleSaxReader;
import org.talend.transform.io.SingleSaxWriter;
import org.talend.transform.io.config.AvroRepConfig;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.io.json.JsonSaxReaderFactory;
import org.talend.transform.io.json.JsonSaxWriterFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.lib.MapExecutorImpl;

/**
 * Avro records read as records: objects into an Avro data file, binary records into JSON.
 */
class AvroSaxReaderTest {

    /**
     * Nested record with one required string, used as the optional ship field of ORDER.
     */
    private static final Schema ADDRESS = SchemaBuilder.record("address").fields().requiredString("city").endRecord();

    /**
     * The fields are sku (string), qty (int), tags (array of strings) and ship, which optional()
     * makes a union of null and ADDRESS with a null default.
     */
    private static final Schema ORDER = SchemaBuilder.record("order").fields()
            .requiredString("sku").requiredInt("qty")
            .name("tags").type().array().items().stringType().noDefault()
            .name("ship").type().optional().type(ADDRESS).endRecord();

    /**
     * One cache from an executor at location ("p", "m"), shared by the reader and writer configs
     * in every run of this test instance.
     */
    private final IOConfigCacheProvider _cache = new MapExecutorImpl().getIOConfigCacheProvider(new MapLocation("p", "m"));

    /**
     * Builds a config with one element keyed "in$/order" for INPUT and "out$/order" otherwise,
     * carrying the factory's class name and the ORDER schema; repConfig may be null, as the first
     * test passes.
     */
    private static IOConfig config(Direction direction, Class<?> factory, Object repConfig) {
        ElementIOConfig element = ElementIOConfig.newBuilder().setFactoryClass(factory.getName())
                .setSchemaAsString(ORDER.toString()).setRepConfig(repConfig).build();
        return IOConfig.newBuilder().setDirection(direction)
                .setElementIOConfigs(Collections.singletonMap(direction == Direction.INPUT ? "in$/order" : "out$/order", element)).build();
    }

    /**
     * The varargs tags become the list value, so no tags gives an empty array; a null city leaves
     * ship unset, which is the null branch of the union.
     */
    private static GenericRecord order(String sku, int qty, String city, String... tags) {
        GenericRecord r = new GenericData.Record(ORDER);
        r.put("sku", sku);
        r.put("qty", qty);
        r.put("tags", Arrays.asList(tags));
        if (city != null) {
            GenericRecord a = new GenericData.Record(ADDRESS);
            a.put("city", city);
            r.put("ship", a);
        }
        return r;
    }

    /**
     * Defaults the input side to AvroSaxReaderFactory.
     */
    private void run(javax.xml.transform.Source source, AvroRepConfig in, Class<?> outFactory, Object out, StreamResult result) throws Exception {
        run(source, AvroSaxReaderFactory.class, in, outFactory, out, result);
    }

    /**
     * The reader and writer share the cache and the test's class loader, and the reader's SAX
     * events go straight into the writer.
     */
    private void run(javax.xml.transform.Source source, Class<?> inFactory, Object in, Class<?> outFactory, Object out, StreamResult result) throws Exception {
        SingleSaxReader reader = new SingleSaxReader(config(Direction.INPUT, inFactory, in), null, _cache,
                getClass().getClassLoader(), source);
        reader.setContentHandler(new SingleSaxWriter(config(Direction.OUTPUT, outFactory, out), null, _cache,
                getClass().getClassLoader(), result));
        reader.parse();
    }

    @Test
    void recordObjectsIntoAnAvroDataFile() throws Exception {
        // The second order has empty tags and no ship, which covers the empty array and the null
        // union branch.
        List<GenericRecord> orders = Arrays.asList(order("A1", 2, "Lyon", "gift", "fragile"), order("B7", 5, null));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // The records are handed over as objects, with no AvroRepConfig on either side.
        run(new ObjectSource<>(orders), null, AvroSaxWriterFactory.class, null, new StreamResult(bytes));

        // Record count, order and every field value, including the null ship, must survive the
        // round trip.
        assertEquals(orders.toString(), readBack(bytes).toString());
    }

    private static List<GenericRecord> readBack(ByteArrayOutputStream bytes) throws Exception {
        List<GenericRecord> back = new ArrayList<>();
        // With no schema given, GenericDatumReader takes the writer's schema from the data file
        // header; the records come back in file order.
        try (DataFileStream<GenericRecord> file = new DataFileStream<>(new ByteArrayInputStream(bytes.toByteArray()),
                new GenericDatumReader<>())) {
            file.forEach(back::add);
        }
        return back;
    }

    @Test
    void jsonArrayIntoOneAvroDataFile() throws Exception {
        // the JSON reader hands on one document per element of the array
        String json = "[{\"sku\":\"A1\",\"qty\":2,\"tags\":[\"gift\"],\"ship\":{\"city\":\"Lyon\"}},{\"sku\":\"B7\",\"qty\":5,\"tags\":[]}]";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        run(new StreamSource(new StringReader(json)), JsonSaxReaderFactory.class, JsonRepConfig.newBuilder().build(),
                AvroSaxWriterFactory.class, null, new StreamResult(bytes));

        // The second element has no ship key, so it reads back equal to a record whose ship is
        // null.
        assertEquals(Arrays.asList(order("A1", 2, "Lyon", "gift"), order("B7", 5, null)).toString(), readBack(bytes).toString());
    }

    @Test
    void binaryRecordsAfterSkippedBytesIntoJson() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Prefix bytes that setNumberOfBytesToSkip(3) has to pass over before the first record.
        bytes.write(new byte[] { 9, 9, 9 });
        // The binary encoder buffers, so the flush below is needed before toByteArray or trailing
        // bytes could be missing.
        BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(bytes, null);
        GenericDatumWriter<GenericRecord> writer = new GenericDatumWriter<>(ORDER);
        // Records are written back to back with no header or schema, hence
        // setSerializedWithoutSchema(true); the reader gets ORDER from its config.
        writer.write(order("A1", 2, "Lyon", "gift"), encoder);
        writer.write(order("B7", 5, null), encoder);
        encoder.flush();
        StringWriter json = new StringWriter();

        run(new StreamSource(new ByteArrayInputStream(bytes.toByteArray())),
                AvroRepConfig.newBuilder().setSerializedWithoutSchema(true).setNumberOfBytesToSkip(3).build(),
                JsonSaxWriterFactory.class, JsonRepConfig.newBuilder().build(), new StreamResult(json));

        // The JSON writer separates the documents with a space, and B7's empty tags and null ship
        // produce no keys at all.
        assertEquals("{\"sku\":\"A1\",\"qty\":2,\"tags\":[\"gift\"],\"ship\":{\"city\":\"Lyon\"}} {\"sku\":\"B7\",\"qty\":5}",
                json.toString());
    }
}
