/*
 * Runs CSV conversions through a SingleSaxReader wired to a SingleSaxWriter, each built from a
 * single-element IOConfig over PERSON (a string name and an int age). The cases are: semicolon CSV
 * rewritten with non-numeric quoting and Unix newlines, CSV with comments, escapes and padded
 * values turned into JSON with the header skip disabled, and a JSON array written as CSV. run
 * returns whatever text the writer produced.
 */
package org.talend.transform.io.csv;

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
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.io.config.NewLineType;
import org.talend.transform.io.config.QuoteMode;
import org.talend.transform.io.json.JsonSaxReaderFactory;
import org.talend.transform.io.json.JsonSaxWriterFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.lib.MapExecutorImpl;

/**
 * CSV lines read as rows and written again with other settings.
 */
class CsvSaxReaderWriterTest {

    /**
     * age is an int, which is why NON_NUMERIC quoting leaves the ages unquoted in the expected
     * output.
     */
    private static final Schema PERSON = SchemaBuilder.record("person").fields()
            .name("name").type().stringType().noDefault()
            .name("age").type().intType().noDefault().endRecord();

    /**
     * Shared by the reader and writer configs of every run in this test instance.
     */
    private final IOConfigCacheProvider _cache = new MapExecutorImpl().getIOConfigCacheProvider(new MapLocation("p", "m"));

    /**
     * The single element is keyed "in$/person" for INPUT and "out$/person" otherwise.
     */
    private static IOConfig config(Direction direction, Class<?> factory, Object repConfig) {
        ElementIOConfig element = ElementIOConfig.newBuilder().setFactoryClass(factory.getName())
                .setSchemaAsString(PERSON.toString()).setRepConfig(repConfig).build();
        return IOConfig.newBuilder().setDirection(direction)
                .setElementIOConfigs(Collections.singletonMap(direction == Direction.INPUT ? "in$/person" : "out$/person", element)).build();
    }

    /**
     * Defaults the input side to CsvSaxReaderFactory.
     */
    private String run(String csv, CsvRepConfig in, Class<?> outFactory, Object out, boolean ignoreSkipLines) throws Exception {
        return run(csv, CsvSaxReaderFactory.class, in, outFactory, out, ignoreSkipLines);
    }

    private String run(String input, Class<?> inFactory, Object in, Class<?> outFactory, Object out, boolean ignoreSkipLines) throws Exception {
        StringWriter text = new StringWriter();
        SingleSaxReader reader = new SingleSaxReader(config(Direction.INPUT, inFactory, in), null, _cache,
                getClass().getClassLoader(), new StreamSource(new StringReader(input)));
        // Set before parse; with true, the lines the reader would otherwise skip, the header line
        // by default, are read as data rows.
        reader.ignoreSkipLines(ignoreSkipLines);
        reader.setContentHandler(new SingleSaxWriter(config(Direction.OUTPUT, outFactory, out), null, _cache,
                getClass().getClassLoader(), new StreamResult(text)));
        reader.parse();
        return text.toString();
    }

    @Test
    void csvRowsWrittenWithOtherSettings() throws Exception {
        CsvRepConfig in = CsvRepConfig.newBuilder().setDelimiter(";").build();
        CsvRepConfig out = CsvRepConfig.newBuilder().setQuoteMode(QuoteMode.NON_NUMERIC).setNewLineType(NewLineType.UNIX).build();

        // Trace: "name;age" is taken as the header, the quoted "Doe; John" keeps its ';', the
        // blank line gives no row, "" decodes to one quote, and "Ann;" gives an empty age.
        String csv = run("name;age\r\n\"Doe; John\";42\r\n\r\n\"Bob \"\"B\"\"\";3\r\nAnn;", in, CsvSaxWriterFactory.class, out, false);

        // The output uses comma delimiters and LF newlines, and the header from the field names
        // stays unquoted. Every name is quoted while numbers and the empty age are not, and inner
        // quotes are doubled again.
        assertEquals("name,age\n\"Doe; John\",42\n\"Bob \"\"B\"\"\",3\n\"Ann\",\n", csv);
    }

    @Test
    void commentsEscapesSpacesAndTheHeaderLineRead() throws Exception {
        CsvRepConfig in = CsvRepConfig.newBuilder().setCommentStartCharacter("#").setEscapeCharacter("\\")
                .setIgnoreSurroundingSpaces(true).build();

        // "# people" is dropped as a comment, " Ann " and " 8 " lose their spaces, and "B\,C"
        // unescapes to B,C; a null out config gives default JSON settings.
        String json = run("# people\n Ann ,7\nB\\,C, 8 \n", in, JsonSaxWriterFactory.class, null, true);

        // the first line after the comment, the header line by default, is read as a row here
        assertEquals("{\"name\":\"Ann\",\"age\":7} {\"name\":\"B,C\",\"age\":8}", json);
    }

    @Test
    void jsonArrayGivesOneHeaderLine() throws Exception {
        // the JSON reader hands on one document per element of the array
        String csv = run("[{\"name\":\"Ann\",\"age\":7},{\"name\":\"Bob\",\"age\":8}]", JsonSaxReaderFactory.class,
                JsonRepConfig.newBuilder().build(), CsvSaxWriterFactory.class, CsvRepConfig.newBuilder().setNewLineType(NewLineType.UNIX).build(), false);

        // Two documents arrive, yet the header appears only once, followed by one line per
        // element.
        assertEquals("name,age\nAnn,7\nBob,8\n", csv);
    }
}
