/*
 * Converts an XML admission message to HL7 v2 text through the SAX pipeline: a SingleSaxReader
 * reads the XML with the MESSAGE schema and feeds its events into a SingleSaxWriter whose HL7
 * factory writes bytes. One schema serves both sides, and the test checks the exact output decoded
 * as UTF-8.
 */
package org.talend.transform.io.hl7v2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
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
import org.talend.transform.io.config.Hl7V2RepConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.XmlRepConfig;
import org.talend.transform.io.xml.XmlSaxReaderFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.lib.MapExecutorImpl;

/**
 * An XML admission written as an HL7 v2 message: header, repeated and composite fields, escapes,
 * a loop.
 */
class Hl7v2SaxWriterTest {

    /**
     * Segments are records named after their segment, and fields are optional strings. PID_3 is a
     * repeated field and PID_4 a composite with two components. Loop_NK1 is a repeated group, with
     * original name Loop-NK1, that holds one NK1 segment.
     */
    private static final Schema MESSAGE = SchemaBuilder.record("ADT_A01").fields()
            .name("MSH").type(SchemaBuilder.record("MSH").fields().optionalString("MSH_1").optionalString("MSH_2")
                    .optionalString("MSH_3").optionalString("MSH_4").endRecord()).noDefault()
            .name("PID").type(SchemaBuilder.record("PID").fields().optionalString("PID_1").optionalString("PID_2")
                    .name("PID_3").type().array().items().stringType().noDefault()
                    .name("PID_4").type(SchemaBuilder.record("XPN").fields().optionalString("family")
                            .optionalString("given").endRecord()).noDefault()
                    .optionalString("PID_5").endRecord()).noDefault()
            .name("Loop_NK1").prop("talend.original.name", "Loop-NK1").type().array().items(SchemaBuilder
                    .record("Loop_NK1").fields().name("NK1").type(SchemaBuilder.record("NK1").fields()
                            .optionalString("NK1_1").optionalString("NK1_2").endRecord()).noDefault().endRecord())
            .noDefault().endRecord();

    /**
     * Builds a one-element IOConfig for the given direction and path; the path's root name,
     * ADT_A01, matches the schema's record name.
     */
    private static IOConfig config(Direction direction, String path, Class<?> factory, Object repConfig) {
        ElementIOConfig element = ElementIOConfig.newBuilder().setFactoryClass(factory.getName())
                .setSchemaAsString(MESSAGE.toString()).setRepConfig(repConfig).build();
        return IOConfig.newBuilder().setDirection(direction).setElementIOConfigs(Collections.singletonMap(path, element)).build();
    }

    @Test
    void xmlAdmissionWrittenAsHl7v2() throws Exception {
        // The given name J|R contains the field separator, and the second NK1 has no NK1_2.
        String xml = "<ADT_A01><MSH><MSH_3>APP</MSH_3><MSH_4>FAC</MSH_4></MSH>"
                + "<PID><PID_1>1</PID_1><PID_3>123</PID_3><PID_3>456</PID_3><PID_4><family>Doe</family><given>J|R</given></PID_4></PID>"
                + "<Loop_NK1><NK1><NK1_1>1</NK1_1><NK1_2>Ann</NK1_2></NK1></Loop_NK1>"
                + "<Loop_NK1><NK1><NK1_1>2</NK1_1></NK1></Loop_NK1></ADT_A01>";
        IOConfigCacheProvider cache = new MapExecutorImpl().getIOConfigCacheProvider(new MapLocation("p", "m"));
        IOConfig in = config(Direction.INPUT, "in$/ADT_A01", XmlSaxReaderFactory.class, XmlRepConfig.newBuilder().build());
        IOConfig out = config(Direction.OUTPUT, "out$/ADT_A01", Hl7v2SaxWriterFactory.class, Hl7V2RepConfig.newBuilder().build());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        SingleSaxReader reader = new SingleSaxReader(in, null, cache, getClass().getClassLoader(), new StreamSource(new StringReader(xml)));
        reader.setContentHandler(new SingleSaxWriter(out, null, cache, getClass().getClassLoader(), new StreamResult(bytes)));
        reader.parse();

        // MSH starts with the separator and the encoding characters ^~\& even though the XML gives
        // no MSH_1 or MSH_2. The missing PID_2 leaves an empty field. The two PID_3 values are
        // joined by ~ and the PID_4 components by ^, and the | inside J|R is escaped as \F\. Each
        // segment ends with a carriage return. The loop writes no segment of its own, only one NK1
        // per element. A missing last field, such as PID_5 or NK1_2, still leaves a trailing |.
        assertEquals("MSH|^~\\&|APP|FAC\rPID|1||123~456|Doe^J\\F\\R|\rNK1|1|Ann\rNK1|2|\r",
                new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }
}
