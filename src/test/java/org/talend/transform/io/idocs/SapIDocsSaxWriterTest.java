/*
 * Writes an XML order as fixed-width SAP IDoc text. The XML reader's SAX events go into a
 * SingleSaxWriter using the IDoc factory. Run properties supply the client and the creation date
 * and time, and the rep config names the IDoc type. The result is one control line, then one line
 * per data segment, each with a header of client, document number, segment number, parent segment
 * number and level. An error handler collects warnings and fails the parse on any error, so the
 * truncation of one oversized value is checked as the single warning.
 */
package org.talend.transform.io.idocs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.SchemaBuilder.FieldAssembler;
import org.junit.jupiter.api.Test;
import org.talend.transform.io.SaxWriterError;
import org.talend.transform.io.SaxWriterErrorHandler;
import org.talend.transform.io.SingleSaxReader;
import org.talend.transform.io.SingleSaxWriter;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.SapIDocsRepConfig;
import org.talend.transform.io.config.XmlRepConfig;
import org.talend.transform.io.xml.XmlSaxReaderFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.lib.MapExecutorImpl;

/**
 * XML orders written as IDocs: the control segment, then one line per data segment with its
 * number, its parent's number and its level.
 */
class SapIDocsSaxWriterTest {

    /**
     * String field with a fixed width given by talend.max.len.
     */
    private static Schema text(int length) {
        Schema s = Schema.create(Schema.Type.STRING);
        s.addProp("talend.max.len", String.valueOf(length));
        return s;
    }

    /**
     * Integer field with a fixed width; the written value is zero-padded to it, so POSEX 10
     * becomes 000010 in six places.
     */
    private static Schema number(int length) {
        Schema s = Schema.create(Schema.Type.INT);
        s.addProp("talend.max.len", String.valueOf(length));
        return s;
    }

    /**
     * Builds a data segment: SEGNAM, 30 wide and carrying the segment name as its initiator, then
     * the header fields MANDT 3, DOCNUM 16, SEGNUM 6, PSGNUM 6 and HLEVEL 2, then the single data
     * field. The XML supplies none of the header fields; they appear filled in the output.
     */
    private static Schema segment(String name, String field, Schema type) {
        Schema segnam = text(30);
        segnam.addProp("talend.flat.initiator", name);
        FieldAssembler<Schema> f = SchemaBuilder.record(name).fields().name("SEGNAM").type(segnam).noDefault()
                .name("MANDT").type(text(3)).noDefault().name("DOCNUM").type(text(16)).noDefault()
                .name("SEGNUM").type(text(6)).noDefault().name("PSGNUM").type(text(6)).noDefault()
                .name("HLEVEL").type(text(2)).noDefault();
        return f.name(field).type(type).noDefault().endRecord();
    }

    /**
     * E1EDK01 sits directly under the root, while each E1EDP01GRP group holds an E1EDP01 followed
     * by an E1EDP19 and repeats once per order item.
     */
    private static final Schema IDOC = SchemaBuilder.record("ORDERS05").fields()
            .name("EDI_DC40").type(SchemaBuilder.record("EDI_DC40").fields().name("MESTYP").type(text(30)).noDefault().endRecord()).noDefault()
            .name("E1EDK01").type(segment("E1EDK01", "CURCY", text(3))).noDefault()
            .name("E1EDP01GRP").type().array().items(SchemaBuilder.record("E1EDP01GRP").fields()
                    .name("E1EDP01").type(segment("E1EDP01", "POSEX", number(6))).noDefault()
                    .name("E1EDP19").type(segment("E1EDP19", "IDTNR", text(5))).noDefault().endRecord()).noDefault()
            .endRecord();

    private static IOConfig config(Direction direction, String path, Class<?> factory, Object repConfig) {
        ElementIOConfig element = ElementIOConfig.newBuilder().setFactoryClass(factory.getName())
                .setSchemaAsString(IDOC.toString()).setRepConfig(repConfig).build();
        return IOConfig.newBuilder().setDirection(direction).setElementIOConfigs(Collections.singletonMap(path, element)).build();
    }

    @Test
    void xmlOrdersWrittenAsIDocs() throws Exception {
        String xml = "<ORDERS05><EDI_DC40><MESTYP>ORDERS</MESTYP></EDI_DC40><E1EDK01><CURCY>EUR</CURCY></E1EDK01>"
                + "<E1EDP01GRP><E1EDP01><POSEX>10</POSEX></E1EDP01><E1EDP19><IDTNR>A1</IDTNR></E1EDP19></E1EDP01GRP>"
                + "<E1EDP01GRP><E1EDP01><POSEX>20</POSEX></E1EDP01><E1EDP19><IDTNR>B123456</IDTNR></E1EDP19></E1EDP01GRP></ORDERS05>";
        Map<String, Object> props = new HashMap<>();
        // Keys are prefixed with SapIDocsEnvironment.PROPERTY_PREFIX, and the same map goes to
        // both the reader and the writer.
        props.put(SapIDocsEnvironment.PROPERTY_PREFIX + "MANDT", "100");
        props.put(SapIDocsEnvironment.PROPERTY_PREFIX + "CREDAT", "20240301");
        props.put(SapIDocsEnvironment.PROPERTY_PREFIX + "CRETIM", "101530");
        List<SaxWriterError> warnings = new ArrayList<>();
        // Warnings are kept for the final asserts, while any error aborts the parse with an
        // AssertionError.
        SaxWriterErrorHandler handler = new SaxWriterErrorHandler() {
            @Override
            public void warning(SaxWriterError writerError) {
                warnings.add(writerError);
            }

            @Override
            public void error(SaxWriterError writerError) {
                throw new AssertionError(writerError.toString());
            }
        };
        IOConfig in = config(Direction.INPUT, "in$/ORDERS05", XmlSaxReaderFactory.class, XmlRepConfig.newBuilder().build());
        IOConfig out = config(Direction.OUTPUT, "out$/ORDERS05", SapIDocsSaxWriterFactory.class,
                SapIDocsRepConfig.newBuilder().setIdoctyp("ORDERS05").build());
        StringWriter idocs = new StringWriter();
        MapExecutorImpl executor = new MapExecutorImpl();

        SingleSaxReader reader = new SingleSaxReader(in, props, executor.getIOConfigCacheProvider(new MapLocation("p", "m")),
                getClass().getClassLoader(), new StreamSource(new StringReader(xml)));
        reader.setContentHandler(new SingleSaxWriter(out, props, executor.getIOConfigCacheProvider(new MapLocation("p", "m")),
                getClass().getClassLoader(), new StreamResult(idocs), handler));
        reader.parse();

        // Six lines are expected: the control line, E1EDK01, and two E1EDP01 and E1EDP19 pairs.
        String[] lines = idocs.toString().split("\n");
        assertEquals(6, lines.length);
        String control = lines[0];
        // The control line begins with EDI_DC40 padded to 10, followed by the 19-character header.
        assertEquals("EDI_DC40  1000000000000000001", control.substring(0, 29));
        // The other control fields are checked at fixed offsets: the IDoc type from the rep
        // config, MESTYP from the XML, and CREDAT and CRETIM from the properties, written next to
        // each other.
        assertEquals("2", control.substring(35, 36));
        assertEquals("ORDERS05", control.substring(39, 69).trim());
        assertEquals("ORDERS", control.substring(99, 129).trim());
        assertEquals("20240301101530", control.substring(378, 392));
        // MANDT 100 followed by the 16-digit DOCNUM 0000000000000001; the same header appears on
        // every data line.
        String header = "1000000000000000001";
        // Segment numbers count 1, 2, 3 and onward in written order. A segment directly under the
        // root has parent 000000 and level 01.
        assertEquals(String.format("%-30s%s%s%s%s%s", "E1EDK01", header, "000001", "000000", "01", "EUR"), lines[1]);
        assertEquals(String.format("%-30s%s%s%s%s%s", "E1EDP01", header, "000002", "000000", "02", "000010"), lines[2]);
        // E1EDP19 follows E1EDP01 within the group yet is written as its child: its parent number
        // 000002 is that E1EDP01's segment number, and its level 03 is one deeper.
        assertEquals(String.format("%-30s%s%s%s%s%s", "E1EDP19", header, "000003", "000002", "03", "A1"), lines[3]);
        // The second group's E1EDP01 goes back to parent 000000 and level 02, while numbering
        // carries on at 4 instead of starting over.
        assertEquals(String.format("%-30s%s%s%s%s%s", "E1EDP01", header, "000004", "000000", "02", "000020"), lines[4]);
        // cut to its field, with the warning of a truncation
        assertEquals(String.format("%-30s%s%s%s%s%s", "E1EDP19", header, "000005", "000004", "03", "B1234"), lines[5]);
        // B123456 is seven characters in a five-wide field; it causes the only warning, and the
        // warning's message names the field.
        assertEquals(1, warnings.size());
        assertEquals(1601, warnings.get(0).getNumber());
        assertTrue(warnings.get(0).getMessage().contains("IDTNR"));
    }
}
