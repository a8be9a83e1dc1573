/*
 * Exercises the EDI reader and writer factories, loaded reflectively by the class names
 * EdiSaxFactoryProvider gives, on an X12 850 and an EDIFACT ORDERS message with Avro schemas from
 * test resources. A read emits SAX events that an identity TransformerHandler serializes to XML in
 * the EDI namespace, and the result is checked by substring. A round trip uses the SaxWriter as
 * the reader's content handler, so the written text can be compared with the input. Further tests
 * check the error numbers 600, 601 and 602, raised as EdiSaxReaderException, whether an
 * ErrorHandler lets a read go on or stops it, how dates are formatted, and the section tree that
 * X12SaxReader exports.
 */
package org.talend.transform.io.edi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.junit.jupiter.api.Test;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.EdiRepConfig;
import org.talend.transform.io.config.EdiType;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.edi.x12.X12SaxReader;
import org.talend.transform.runtime.common.StatusSectionProvider;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class EdiReaderWriterTest {

    /**
     * The ISA header sets the delimiters: '*' between elements, ':' as the component separator in
     * ISA16, and '~' ending each segment. A '\n' follows each terminator, so every segment sits on
     * its own line.
     */
    private static final String X12 = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       "
            + "*210115*1030*U*00401*000000001*0*T*:~\n"
            + "GS*PO*SENDER*RECEIVER*20210115*1030*1*X*004010~\n"
            + "ST*850*0001~\n"
            + "BEG*00*SA*PO-1001**20210115~\n"
            + "PO1*1*10*EA*9.5**VP*ITEM-1~\n"
            + "PO1*2*5*EA*3.25**VP*ITEM-2~\n"
            + "CTT*2~\n"
            + "SE*7*0001~\n"
            + "GE*1*1~\n"
            + "IEA*1*000000001~\n";

    /**
     * Per the UNA service string advice, the delimiters are ':' for components, '+' for elements,
     * '.' as the decimal mark, '?' as the release character, a reserved space, and "'" ending
     * segments. No newlines separate the segments.
     */
    private static final String EDIFACT = "UNA:+.? '"
            + "UNB+UNOC:3+SENDER+RECEIVER+210115:1030+1'"
            + "UNH+1+ORDERS:D:96A:UN'"
            + "BGM+220+PO?+1001+9'"
            + "DTM+137:20210115:102'"
            + "LIN+1++ITEM-1:VP'"
            + "QTY+21:10'"
            + "UNS+S'"
            + "UNT+7+1'"
            + "UNZ+1+1'";

    private static Schema schema(String name) throws IOException {
        // The resource name is resolved relative to this class's package, and try-with-resources
        // closes the stream after parsing.
        try (InputStream in = EdiReaderWriterTest.class.getResourceAsStream(name)) {
            return new Schema.Parser().parse(in);
        }
    }

    /** The factories as the runtime loads them: by the class names that the provider gives. */
    private static <T> T factory(String className) throws Exception {
        // The caller's target type chooses T, so a class of the wrong kind fails with a
        // ClassCastException at the assignment; a public no-argument constructor is required.
        return (T) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static RepConfiguration configuration(EdiRepConfig repConfig, Schema schema) throws Exception {
        // A fresh element config carrying only the rep config; even the writer's configuration is
        // built by the reader factory's getConfiguration.
        ElementIOConfig ioConfig = new ElementIOConfig();
        ioConfig.setRepConfig(repConfig);
        SaxReaderFactory readerFactory = factory(new EdiSaxFactoryProvider().getReaderFactoryClassName());
        return readerFactory.getConfiguration(ioConfig, schema);
    }

    private static SaxReader read(String edi, EdiRepConfig repConfig, Schema schema, ContentHandler handler,
            DefaultHandler errors) throws Exception {
        SaxReaderFactory readerFactory = factory(new EdiSaxFactoryProvider().getReaderFactoryClassName());
        // An empty map is passed as the third argument, and a new factory and reader are created
        // per call.
        SaxReader reader = readerFactory.getReader(configuration(repConfig, schema), schema, Map.of());
        reader.setContentHandler(handler);
        reader.setErrorHandler(errors);
        // The reader is returned after parse so callers can cast it and inspect its sections.
        reader.parse(new StreamSource(new StringReader(edi)));
        return reader;
    }

    private static String readAsXml(String edi, EdiRepConfig repConfig, Schema schema) throws Exception {
        StringWriter xml = new StringWriter();
        // DefaultHandler ignores error callbacks, so recoverable errors never stop the read here;
        // only exceptions thrown by parse reach the caller.
        read(edi, repConfig, schema, xmlHandler(xml), new DefaultHandler());
        return xml.toString();
    }

    private static TransformerHandler xmlHandler(StringWriter xml) throws Exception {
        // The identity transformer writes the events as XML including the declaration, which the
        // EDIFACT assertion expects at the very start.
        TransformerHandler handler = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
        handler.setResult(new StreamResult(xml));
        return handler;
    }

    /** Reads the message and writes what is read, with the writer's delimiters. */
    private static String readAndWrite(String edi, EdiRepConfig readConfig, EdiRepConfig writeConfig, Schema schema)
            throws Exception {
        StringWriter out = new StringWriter();
        SaxWriterFactory writerFactory = factory(new EdiSaxFactoryProvider().getWriterFactoryClassName());
        // The writer is created over out first and then given to read as its content handler, so
        // out holds the full text once parse returns.
        SaxWriter writer = writerFactory.getWriter(configuration(writeConfig, schema), schema, Map.of(), new StreamResult(out));
        read(edi, readConfig, schema, writer, new DefaultHandler());
        return out.toString();
    }

    private static EdiRepConfig.Builder config(EdiType type) {
        return EdiRepConfig.newBuilder().setEdiType(type);
    }

    @Test
    void readsX12AndEdifactOrdersIntoSaxEvents() throws Exception {
        String x12 = readAsXml(X12, config(EdiType.X12).build(), schema("x12_850.avsc"));
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one is the exact
        // number of occurrences, here two PO1 loops.
        assertEquals(2, x12.split("<EDI:Loop-PO1>", -1).length - 1);
        // BEG04 is empty and yields no element, while BEG05's 20210115 comes out as the date
        // 2021-01-15.
        assertTrue(x12.contains("<EDI:BEG03>PO-1001</EDI:BEG03><EDI:BEG05>2021-01-15</EDI:BEG05></EDI:BEG>"), x12);
        assertTrue(x12.contains("<EDI:PO104>3.25</EDI:PO104><EDI:PO106>VP</EDI:PO106><EDI:PO107>ITEM-2</EDI:PO107>"), x12);

        String edifact = readAsXml(EDIFACT, config(EdiType.EDIFACT).build(), schema("edifact_orders.avsc"));
        // the UNA advice is no segment of the structure, "?+" is a '+', and 102 says CCYYMMDD
        assertTrue(edifact.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><EDI:ORDERS xmlns:EDI=\"urn:valtano:rep:edi\"><EDI:UNB>"), edifact);
        assertTrue(edifact.contains("<EDI:BGM02>PO+1001</EDI:BGM02>"), edifact);
        assertTrue(edifact.contains("<EDI:C50701>137</EDI:C50701><EDI:C50702>2021-01-15T00:00:00</EDI:C50702>"), edifact);
        assertTrue(edifact.contains("<EDI:LIN01>1</EDI:LIN01><EDI:C212><EDI:C21201>ITEM-1</EDI:C21201>"), edifact);
    }

    @Test
    void writesWhatIsReadWithTheConfiguredDelimiters() throws Exception {
        Schema x12Schema = schema("x12_850.avsc");
        EdiRepConfig x12 = config(EdiType.X12).build();
        // With the defaults, the written text matches the input except that no newline follows
        // each '~'.
        assertEquals(X12.replace("\n", ""), readAndWrite(X12, x12, x12, x12Schema));

        // ISA16 follows the component separator; the reader takes the delimiters from ISA
        EdiRepConfig pipes = config(EdiType.X12).setElementDelimiter("|").setSubElementDelimiter(">")
                .setSegmentDelimiter("\\n").build();
        // Read with the default config and written with pipes; the "\\n" config text becomes a
        // real newline in the output, as the expectation shows.
        String piped = readAndWrite(X12, x12, pipes, x12Schema);
        // Trace: '*' becomes '|', so ISA ends "|:~", which becomes "|>~" because ISA16 takes the
        // new component separator, and then "~\n" becomes "\n".
        assertEquals(X12.replace("*", "|").replace("|:~", "|>~").replace("~\n", "\n"), piped);
        // Reading the piped text with the default config gives the same XML apart from ISA16,
        // whose '>' the serializer writes as &gt;.
        assertEquals(readAsXml(X12, x12, x12Schema).replace("<EDI:ISA16>:", "<EDI:ISA16>&gt;"),
                readAsXml(piped, x12, x12Schema));

        // the release character goes before a delimiter in a value, the date takes the form of its qualifier
        EdiRepConfig edifact = config(EdiType.EDIFACT).setEdifactIncludeUna(true).build();
        // The only change is the UNA's fifth character, which the writer emits as '^'; "?+" and
        // the 102 date come back as they were read.
        assertEquals(EDIFACT.replace("UNA:+.? '", "UNA:+.?^'"),
                readAndWrite(EDIFACT, edifact, edifact, schema("edifact_orders.avsc")));
    }

    @Test
    void unrecognizedInputGivesOneRootElementAndError601() throws Exception {
        // One and two unrecognized segments, and both must still give exactly one root element.
        for (String edi : List.of("HELLO+1'", "HELLO+1'HELLO+1'")) {
            StringWriter xml = new StringWriter();
            EdiSaxReaderException e = assertThrows(EdiSaxReaderException.class, () -> read(edi, config(EdiType.EDIFACT).build(),
                    schema("edifact_orders.avsc"), xmlHandler(xml), new DefaultHandler()));
            assertEquals(601, e.getErrorNum());
            // Splitting on "<EDI:ORDERS" gives two pieces only when it occurs exactly once with
            // content after it.
            assertEquals(2, xml.toString().split("<EDI:ORDERS").length, xml.toString());
        }
    }

    @Test
    void segmentOutOfOrderIsReportedAndLeftOut() throws Exception {
        List<SAXParseException> errors = new ArrayList<>();
        String beg = "BEG*00*SA*PO-1001**20210115~\n";
        // BEG is taken out from after ST and put back just before CTT.
        String outOfOrder = X12.replace(beg, "").replace("CTT*2~", beg + "CTT*2~");
        StringWriter xml = new StringWriter();
        SaxReader reader = read(outOfOrder, config(EdiType.X12).setTrackSections(true).build(), schema("x12_850.avsc"),
                xmlHandler(xml), new DefaultHandler() {
                    @Override
                    public void error(SAXParseException e) {
                        errors.add(e);
                    }
                });
        // The collecting handler does not throw, so the read goes on after the single error.
        assertEquals(1, errors.size());
        assertEquals(600, ((EdiSaxReaderException) errors.get(0)).getErrorNum());
        assertEquals(6, errors.get(0).getLineNumber());
        // The misplaced BEG is left out of the output, while CTT after it is still read.
        assertTrue(!xml.toString().contains("<EDI:BEG>") && xml.toString().contains("<EDI:CTT01>2</EDI:CTT01>"), xml.toString());

        // the interchange, group and transaction set sections that status items attach to
        ((X12SaxReader) reader).postProcessSections();
        StringWriter sections = new StringWriter();
        ((StatusSectionProvider) reader).exportAsXml(sections, 0);
        // Whitespace is stripped so the match ignores formatting; it requires ISA, then GS with id
        // 2, then ST with id 3, in that order.
        assertTrue(sections.toString().replaceAll("\\s", "").matches(
                ".*<Identifier>ISA</Identifier>.*<Sectionsid=\"2\"><Identifier>GS</Identifier>.*<Sectionsid=\"3\"><Identifier>ST</Identifier>.*"),
                sections.toString());
    }

    @Test
    void dateTimeWithoutFormatQualifierTakesTheDefaultFormat() throws Exception {
        // The DTM has no format qualifier, and its twelve digits 202101151030 come out as
        // 2021-01-15T10:30:00.
        String edifact = readAsXml(EDIFACT.replace("DTM+137:20210115:102'", "DTM+137:202101151030'"),
                config(EdiType.EDIFACT).build(), schema("edifact_orders.avsc"));
        assertTrue(edifact.contains("<EDI:C50701>137</EDI:C50701><EDI:C50702>2021-01-15T10:30:00</EDI:C50702></EDI:C507>"), edifact);
    }

    @Test
    void inputEndingInsideASegmentIsError602() throws Exception {
        EdiSaxReaderException e = assertThrows(EdiSaxReaderException.class, () -> readAsXml(
                EDIFACT.replace("UNZ+1+1'", "UNZ+1+"), config(EdiType.EDIFACT).build(), schema("edifact_orders.avsc")));
        assertEquals(602, e.getErrorNum());
    }

    @Test
    void errorHandlerThatThrowsStopsTheRead() throws Exception {
        String beg = "BEG*00*SA*PO-1001**20210115~\n";
        String outOfOrder = X12.replace(beg, "").replace("CTT*2~", beg + "CTT*2~");
        StringWriter xml = new StringWriter();
        EdiSaxReaderException e = assertThrows(EdiSaxReaderException.class, () -> read(outOfOrder, config(EdiType.X12).build(),
                schema("x12_850.avsc"), xmlHandler(xml), new DefaultHandler() {
                    @Override
                    public void error(SAXParseException e) throws SAXParseException {
                        // Rethrowing from error ends parse with that exception instead of
                        // continuing.
                        throw e;
                    }
                }));
        // The exception reaches the caller as the same EdiSaxReaderException, still numbered 600.
        assertEquals(600, e.getErrorNum());
        // The read stopped at the misplaced BEG, so CTT never reached the output.
        assertTrue(!xml.toString().contains("<EDI:CTT01>"), xml.toString());
    }
}
