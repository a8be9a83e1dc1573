/*
 * Runs flat-file reading and writing end to end through a SAX pipeline: a SingleSaxReader built
 * from an input IOConfig parses text and passes its events to a SingleSaxWriter built from an
 * output IOConfig, and each test compares the written text. The schemas are Avro types whose
 * properties carry the flat rules: terminator, initiator, release, column, max length and loop
 * count. The flat side is either read into JSON or written from XML. Two tests feed one run's
 * output into a second run to check that values survive the round trip.
 */
package org.talend.transform.io.flat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.junit.jupiter.api.Test;
import org.talend.transform.io.SingleSaxReader;
import org.talend.transform.io.SingleSaxWriter;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.FlatRepConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.NewLineType;
import org.talend.transform.io.config.XmlRepConfig;
import org.talend.transform.io.json.JsonSaxWriterFactory;
import org.talend.transform.io.xml.XmlSaxReaderFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.lib.MapExecutorImpl;

/**
 * Flat records read and written as the properties of their schema describe them.
 */
class FlatSaxReaderWriterTest {

    /**
     * Builds a primitive schema and attaches properties given as alternating key and value pairs,
     * such as ("talend.flat.terminator", "|") for one property. The number of props must be even,
     * because each step reads props[i + 1].
     */
    private static Schema type(Schema.Type type, String... props) {
        Schema s = Schema.create(type);
        for (int i = 0; i < props.length; i += 2) {
            s.addProp(props[i], props[i + 1]);
        }
        return s;
    }

    /**
     * Wraps one schema and its factory in an IOConfig with a single element. The element is keyed
     * by "in$/" or "out$/" plus the schema's record name, for example "in$/order" for the order
     * schema read as input. The schema travels as its JSON text, and repConfig may be null, as it
     * is for the JSON writers here.
     */
    private static IOConfig config(Schema schema, Direction direction, Class<?> factory, Object repConfig) {
        ElementIOConfig element = ElementIOConfig.newBuilder().setFactoryClass(factory.getName())
                .setSchemaAsString(schema.toString()).setRepConfig(repConfig).build();
        String path = (direction == Direction.INPUT ? "in$/" : "out$/") + schema.getName();
        return IOConfig.newBuilder().setDirection(direction).setElementIOConfigs(Collections.singletonMap(path, element)).build();
    }

    /**
     * Runs one conversion: the reader parses text with the input factory and sends its SAX events
     * straight into the writer, which writes to an in-memory buffer that is returned as a string.
     * Both sides share one cache provider from a MapExecutorImpl at the same map location, and no
     * run properties are passed.
     */
    private String run(Schema schema, String text, Class<?> inFactory, Object in, Class<?> outFactory, Object out) throws Exception {
        StringWriter result = new StringWriter();
        IOConfigCacheProvider cache = new MapExecutorImpl().getIOConfigCacheProvider(new MapLocation("p", "m"));
        SingleSaxReader reader = new SingleSaxReader(config(schema, Direction.INPUT, inFactory, in), null, cache,
                getClass().getClassLoader(), new StreamSource(new StringReader(text)));
        reader.setContentHandler(new SingleSaxWriter(config(schema, Direction.OUTPUT, outFactory, out), null, cache,
                getClass().getClassLoader(), new StreamResult(result)));
        // parse drives the whole conversion, so it must come after the writer has been set as the
        // content handler.
        reader.parse();
        return result.toString();
    }

    /**
     * Terminated values, a list as long as a value read before it says (an expression), an element
     * present when its initiator is there, a skipped header line.
     */
    @Test
    void delimitedRecordsWithInitiatorsTerminatorsAndLoopCount() throws Exception {
        // Trace of the data line A1|2|x;y\;z;N:hi: id takes A1 and count takes 2, each up to its
        // |. items then reads exactly two values because its loop count points at /order/count,
        // each ended by ;, and the \ releases the following ; so the second value is y;z. note is
        // present because N: starts the rest of the line. In B7|0| the count of 0 reads no items,
        // and no N: follows, so neither items nor note appears in the JSON.
        Schema order = SchemaBuilder.record("order").fields()
                .name("id").type(type(Schema.Type.STRING, "talend.flat.terminator", "|")).noDefault()
                .name("count").type(type(Schema.Type.INT, "talend.flat.terminator", "|")).noDefault()
                .name("items").type(SchemaBuilder.array().prop("talend.expr.loop.count", "/order/count")
                        .items(type(Schema.Type.STRING, "talend.flat.terminator", ";", "talend.flat.release", "\\"))).noDefault()
                .name("note").type(type(Schema.Type.STRING, "talend.flat.initiator", "N:"))
                .noDefault().endRecord();

        // setNumRowsSkip(1) drops the ID|COUNT|ITEMS line before the first record is read.
        String json = run(order, "ID|COUNT|ITEMS\nA1|2|x;y\\;z;N:hi\nB7|0|\n", FlatSaxReaderFactory.class,
                FlatRepConfig.newBuilder().setNumRowsSkip(1).build(), JsonSaxWriterFactory.class, null);

        // The JSON writer puts a space between records and leaves out fields that were not read,
        // including an items list of length zero.
        assertEquals("{\"id\":\"A1\",\"count\":2,\"items\":[\"x\",\"y;z\"],\"note\":\"hi\"} {\"id\":\"B7\",\"count\":0}", json);
    }

    /**
     * A value holding the release character is written with it released, and read back as it was.
     */
    @Test
    void releaseCharacterInValueReadBack() throws Exception {
        // Only path declares \ as its release character; note has none.
        Schema order = SchemaBuilder.record("order").fields()
                .name("path").type(type(Schema.Type.STRING, "talend.flat.terminator", "|", "talend.flat.release", "\\")).noDefault()
                .name("note").type(type(Schema.Type.STRING, "talend.flat.terminator", "|")).noDefault().endRecord();
        // UNIX new lines end each record with a single \n, which the asserted text relies on.
        FlatRepConfig flat = FlatRepConfig.newBuilder().setNewLineType(NewLineType.UNIX).build();

        String text = run(order, "<orders><order><path>C:\\dir\\</path><note>n</note></order></orders>", XmlSaxReaderFactory.class,
                XmlRepConfig.newBuilder().build(), FlatSaxWriterFactory.class, flat);

        // Each \ in the value C:\dir\ is written after a releasing \, so the flat line holds
        // C:\\dir\\, then |, then n and its |.
        assertEquals("C:\\\\dir\\\\|n|\n", text);
        // Reading that line with the same flat config removes the releases again, so the JSON
        // holds C:\dir\, which JSON escapes as C:\\dir\\.
        assertEquals("{\"path\":\"C:\\\\dir\\\\\",\"note\":\"n\"}", run(order, text, FlatSaxReaderFactory.class, flat, JsonSaxWriterFactory.class, null));
    }

    /**
     * An optional value at a column whose initiator is not there leaves the next value read from
     * where it starts.
     */
    @Test
    void absentValueAtColumnKeepsTheReadingPlace() throws Exception {
        // Column 6 falls inside the b value, after aa; has been read, and no X: is found there, so
        // opt is absent.
        Schema rec = SchemaBuilder.record("rec").fields()
                .name("a").type(type(Schema.Type.STRING, "talend.flat.terminator", ";")).noDefault()
                .name("opt").type().optional().type(type(Schema.Type.STRING, "talend.flat.initiator", "X:", "talend.flat.column", "6",
                        "talend.flat.terminator", ";"))
                .name("b").type(type(Schema.Type.STRING, "talend.flat.terminator", ";")).noDefault().endRecord();

        // a takes aa up to the first ;, and the search for opt's initiator at its column fails. b
        // is then read from the position right after aa;, so it gets all eight b characters rather
        // than a value starting at the column.
        String json = run(rec, "aa;bbbbbbbb;\n", FlatSaxReaderFactory.class, FlatRepConfig.newBuilder().build(), JsonSaxWriterFactory.class, null);

        assertEquals("{\"a\":\"aa\",\"b\":\"bbbbbbbb\"}", json);
    }

    /**
     * Positional values padded to their lengths (numbers on the right), a value left out keeping its
     * place; read back; written as delimited values with a header line.
     */
    @Test
    void positionalRecordsWrittenReadAndDelimited() throws Exception {
        Schema item = SchemaBuilder.record("item").fields()
                .name("code").type(type(Schema.Type.STRING, "talend.max.len", "4")).noDefault()
                .name("qty").type(type(Schema.Type.INT, "talend.max.len", "5")).noDefault()
                .name("label").type().optional().type(type(Schema.Type.STRING, "talend.max.len", "6"))
                .name("unit").type(type(Schema.Type.STRING, "talend.max.len", "2")).noDefault().endRecord();
        String xml = "<item><code>AB</code><qty>12</qty><unit>kg</unit></item><item><code>C</code><qty>3</qty><label>bolts</label><unit>pc</unit></item>";
        // The same positional config is used to write and then to read, so the line layout matches
        // in both directions.
        FlatRepConfig positional = FlatRepConfig.newBuilder().setPositional(true).setNewLineType(NewLineType.UNIX).build();

        String flat = run(item, "<items>" + xml + "</items>", XmlSaxReaderFactory.class, XmlRepConfig.newBuilder().build(),
                FlatSaxWriterFactory.class, positional);
        String json = run(item, flat, FlatSaxReaderFactory.class, positional, JsonSaxWriterFactory.class, null);
        String delimited = run(item, "<items>" + xml + "</items>", XmlSaxReaderFactory.class, XmlRepConfig.newBuilder().build(),
                FlatSaxWriterFactory.class, FlatRepConfig.newBuilder().setOutputAsDelimited(true).setOutputDelimiter(";")
                        .setOutputDelimitedHeader(true).setNewLineType(NewLineType.UNIX).build());

        // Worked lines: AB is padded on the right to 4, 12 is padded on the left to 5 as a number,
        // six spaces stand for the missing label, then kg. The second line gives C, then 3
        // right-aligned in 5, bolts padded to 6, then pc.
        assertEquals("AB     12      kg\nC       3bolts pc\n", flat);
        assertEquals("{\"code\":\"AB\",\"qty\":12,\"unit\":\"kg\"} {\"code\":\"C\",\"qty\":3,\"label\":\"bolts\",\"unit\":\"pc\"}", json);
        // Delimited output ignores the widths: values are not padded, a header of field names
        // comes first, and the missing label becomes an empty value between two semicolons.
        assertEquals("code;qty;label;unit\nAB;12;;kg\nC;3;bolts;pc\n", delimited);
    }
}
