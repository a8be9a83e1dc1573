/*
 * Runs the map builders on a local Spark context, with maps written to a temporary directory under
 * __tdm/Shop/Maps, each map folder holding an XQuery and its input and output IO configs. Setup
 * exports an XML map and an Avro map, then sets a URLClassLoader over that directory as the
 * thread's context loader before the Spark context is created; teardown stops Spark and restores
 * the loader. The tests cover file-to-file on bytes and on Avro records, RDD-to-RDD, one streaming
 * batch, and a malformed record that fails its task.
 */
package org.talend.transform.dataflow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;
import org.apache.avro.mapred.AvroWrapper;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.spark.SparkConf;
import org.apache.spark.SparkException;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.streaming.Durations;
import org.apache.spark.streaming.api.java.JavaStreamingContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.io.avro.AvroSaxReaderFactory;
import org.talend.transform.io.avro.AvroSaxWriterFactory;
import org.talend.transform.io.config.AvroRepConfig;
import org.talend.transform.io.config.ConfigSerDe;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.XmlRepConfig;
import org.talend.transform.io.xml.XmlSaxReaderFactory;
import org.talend.transform.io.xml.XmlSaxWriterFactory;

import scala.Tuple2;

/**
 * The Spark map jobs in local[2] mode, on a map exported as the job jar holds it (__tdm/...): XML
 * orders in, XML orders with doubled quantities out; the same map on Avro orders.
 */
class SparkMapBuilderTest {

    /**
     * An order has a customer string and an array of items, each with a string sku and an int qty;
     * both maps use it for input and output, and avroOrder builds records of it.
     */
    private static final Schema ORDER = SchemaBuilder.record("order").fields()
            .name("customer").type().stringType().noDefault()
            .name("item").type().array().items(SchemaBuilder.record("item").fields()
                    .name("sku").type().stringType().noDefault()
                    .name("qty").type().intType().noDefault().endRecord()).noDefault()
            .endRecord();

    /**
     * Copies the customer and writes each item with its qty doubled, e.g. qty 2 becomes 4.
     */
    private static final String XQUERY = "<order>{/order/customer}"
            + "{for $i in /order/item return <item>{$i/sku}<qty>{2 * xs:int($i/qty)}</qty></item>}</order>";

    /**
     * A single string field, payload; payloadRows parses it inside the tasks.
     */
    private static final String IN_SCHEMA = "{\"type\":\"record\",\"name\":\"InRow\",\"fields\":[{\"name\":\"payload\",\"type\":\"string\"}]}";

    /**
     * Static, so one directory serves the whole class and exists before startSpark runs.
     */
    @TempDir
    static Path projectRoot;

    private static ClassLoader original;

    private static JavaSparkContext jsc;

    /**
     * The maps must be written before the Spark context starts, and the loader must be set before
     * the context is created.
     */
    @BeforeAll
    static void startSpark() throws Exception {
        exportMap("orders", XmlSaxReaderFactory.class, XmlSaxWriterFactory.class, XmlRepConfig.newBuilder().build());
        exportMap("avroorders", AvroSaxReaderFactory.class, AvroSaxWriterFactory.class, AvroRepConfig.newBuilder().build());
        original = Thread.currentThread().getContextClassLoader();
        // the tasks' class loader sees what the context class loader of the starting thread sees,
        // as they would see the maps of the job's jar
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { projectRoot.toUri().toURL() }, original));
        // The Spark UI is off and the driver binds only to loopback, so the tests open no public
        // port.
        jsc = new JavaSparkContext(new SparkConf().setMaster("local[2]").setAppName("SparkMapBuilderTest")
                .set("spark.ui.enabled", "false").set("spark.driver.host", "localhost").set("spark.driver.bindAddress", "127.0.0.1"));
    }

    @AfterAll
    static void stopSpark() {
        // Spark stops first, then the loader is restored.
        jsc.stop();
        Thread.currentThread().setContextClassLoader(original);
    }

    private static void exportMap(String map, Class<?> reader, Class<?> writer, Object repConfig) throws Exception {
        // The folder below __tdm repeats the map path given to the builders, e.g.
        // Shop/Maps/orders.
        Path folder = projectRoot.resolve("__tdm/Shop/Maps/" + map);
        Files.createDirectories(folder);
        Files.write(folder.resolve("transform.xquery"), XQUERY.getBytes(StandardCharsets.UTF_8));
        // The input config goes to inprops.json and the output config to outprops.json, in the
        // same map folder.
        ConfigSerDe.serialize(ioConfig(Direction.INPUT, reader, repConfig), new File(folder.toFile(), "inprops.json"));
        ConfigSerDe.serialize(ioConfig(Direction.OUTPUT, writer, repConfig), new File(folder.toFile(), "outprops.json"));
    }

    /**
     * One element config, keyed "in$/order" or "out$/order", naming the reader or writer factory
     * class, the ORDER schema and the representation config; /order matches the element keys given
     * to the builders.
     */
    private static IOConfig ioConfig(Direction direction, Class<?> factory, Object repConfig) {
        ElementIOConfig element = ElementIOConfig.newBuilder().setFactoryClass(factory.getName())
                .setSchemaAsString(ORDER.toString()).setRepConfig(repConfig).build();
        return IOConfig.newBuilder().setDirection(direction)
                .setElementIOConfigs(Collections.singletonMap((direction == Direction.INPUT ? "in$" : "out$") + "/order", element)).build();
    }

    private static String order(String customer, int qty) {
        return "<order><customer>" + customer + "</customer><item><sku>A1</sku><qty>" + qty + "</qty></item></order>";
    }

    /**
     * The expected output: an XML declaration followed by the order with its quantity doubled,
     * e.g. doubled("Ann", 2) holds <qty>4</qty>.
     */
    private static String doubled(String customer, int qty) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + order(customer, 2 * qty);
    }

    /** Records of the input splits, by their offset, made in the tasks (Writables are not serializable). */
    private static JavaPairRDD<LongWritable, BytesWritable> splits(String... records) {
        // Two partitions; each key is the record's length, and the value holds its UTF-8 bytes.
        return jsc.parallelize(Arrays.asList(records), 2).mapToPair(r -> new Tuple2<>(new LongWritable(r.length()),
                new BytesWritable(r.getBytes(StandardCharsets.UTF_8))));
    }

    /** Rows of one payload column, made in the tasks. */
    private static JavaRDD<GenericRecord> payloadRows(String... records) {
        // The schema is parsed inside each task, so only strings cross from the driver.
        return jsc.parallelize(Arrays.asList(records), 2).map(r -> {
            GenericRecord row = new GenericData.Record(new Schema.Parser().parse(IN_SCHEMA));
            row.put("payload", r);
            return row;
        });
    }

    /**
     * One item, sku A1, with the given quantity.
     */
    private static GenericRecord avroOrder(String customer, int qty) {
        return new GenericRecordBuilder(ORDER).set("customer", customer).set("item", Collections.singletonList(
                new GenericRecordBuilder(ORDER.getField("item").schema().getElementType()).set("sku", "A1").set("qty", qty).build())).build();
    }

    private static Map<String, String> one(String key, String value) {
        return Collections.singletonMap(key, value);
    }

    @Test
    void fileToFileWritesTextPerFolder() throws Exception {
        SparkFileToFileMapBuilderImpl builder = SparkFileToFileMapBuilderImpl.anInstance();
        builder.setMapPath("Shop/Maps/orders");
        builder.setComponentId("tHMapFile_1");
        builder.setOutMapElemToFolder(one("/order", "out/orders"));
        // Each result pair is mapped to "folder|text" for comparison.
        List<String> out = new ArrayList<>(builder.transformBytes(splits(order("Ann", 2), order("Bob", 5)), false)
                .map(t -> t._2 + "|" + t._1).collect());
        // Sorted because records from the two partitions can arrive in any order.
        Collections.sort(out);
        assertEquals(Arrays.asList("out/orders|" + doubled("Ann", 2), "out/orders|" + doubled("Bob", 5)), out);
    }

    /** Records of Avro input files, made in the tasks, into Avro records. */
    @Test
    void avroFileToFileGivesAvroRecords() throws Exception {
        SparkFileToFileMapBuilderImpl builder = SparkFileToFileMapBuilderImpl.anInstance();
        builder.setMapPath("Shop/Maps/avroorders");
        builder.setOutMapElemToFolder(one("/order", "out/orders"));
        // Avro input as AvroWrapper keys with NullWritable values, built in the tasks.
        JavaPairRDD<AvroWrapper<GenericRecord>, NullWritable> files = jsc.parallelize(Arrays.asList("Ann", "Bob"), 2)
                .mapToPair(c -> new Tuple2<>(new AvroWrapper<>(avroOrder(c, 3)), NullWritable.get()));
        List<String> out = new ArrayList<>(builder.transformAvro(files, true).map(t -> t._2 + "|" + t._1).collect());
        Collections.sort(out);
        // Records are compared by their string form; qty 3 comes out as 6.
        assertEquals(Arrays.asList("out/orders|" + avroOrder("Ann", 6), "out/orders|" + avroOrder("Bob", 6)), out);
    }

    @Test
    void rddToRddGivesConnectionRecords() throws Exception {
        SparkRddToRddMapBuilderImpl builder = SparkRddToRddMapBuilderImpl.anInstance();
        builder.setMapPath("Shop/Maps/orders");
        // The /order output goes to connection row2, whose records use PayloadRow's schema.
        builder.setMapOutputEleToRow(one("/order", "row2"));
        builder.setMapOutputRowToSchema(one("row2", PayloadRow.SCHEMA$.toString()));
        List<String> out = new ArrayList<>(builder.transform(payloadRows(order("Ann", 1), order("Bob", 3)))
                .map(t -> t._2 + "|" + t._1.getClass().getSimpleName() + "|" + t._1.get(0)).collect());
        Collections.sort(out);
        assertEquals(Arrays.asList("row2|PayloadRow|" + doubled("Ann", 1), "row2|PayloadRow|" + doubled("Bob", 3)), out);
    }

    @Test
    void streamToStreamRunsABatch() throws Exception {
        SparkStreamToStreamMapBuilderImpl builder = SparkStreamToStreamMapBuilderImpl.anInstance();
        builder.setMapPath("Shop/Maps/orders");
        builder.setMapOutputEleToRow(one("/order", "row3"));
        builder.setMapOutputRowToSchema(one("row3", PayloadRow.SCHEMA$.toString()));
        // The streaming context reuses the shared Spark context, with 200 ms batches.
        JavaStreamingContext ssc = new JavaStreamingContext(jsc, Durations.milliseconds(200));
        // A queue with a single batch, one order.
        Queue<JavaRDD<GenericRecord>> batches = new LinkedList<>(Collections.singletonList(payloadRows(order("Cy", 4))));
        // Synchronized because foreachRDD runs on the streaming thread while the test thread
        // polls; the TreeMap keeps the keys sorted.
        Map<String, String> received = Collections.synchronizedMap(new TreeMap<>());
        // The true flag makes queueStream take one RDD from the queue per batch.
        builder.transform(ssc.queueStream(batches, true)).foreachRDD(rdd -> rdd.map(t -> t._2 + "|" + t._1.get(0))
                .collect().forEach(s -> received.put(s, s)));
        ssc.start();
        // Polls for at most 100 times 100 ms, about 10 seconds, and stops early once a result
        // arrives.
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Stops the streaming context gracefully but leaves the Spark context running for the
        // other tests and for stopSpark.
        ssc.stop(false, true);
        assertEquals(Collections.singletonList("row3|" + doubled("Cy", 4)), new ArrayList<>(received.keySet()));
    }

    @Test
    void malformedRecordFailsTheTask() throws Exception {
        SparkFileToFileMapBuilderImpl builder = SparkFileToFileMapBuilderImpl.anInstance();
        builder.setMapPath("Shop/Maps/orders");
        builder.setOutMapElemToFolder(one("/order", "out"));
        // The customer element is never closed, so the XML is malformed; count() forces the job,
        // and the failed task reaches the driver as a SparkException whose message names
        // MapExecutionException.
        SparkException e = assertThrows(SparkException.class,
                () -> builder.transformBytes(splits("<order><customer>Ann</order>"), false).count());
        assertTrue(e.getMessage().contains("MapExecutionException"), e.getMessage());
    }
}
