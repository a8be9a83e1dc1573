/*
 * Builds EDI reader configurations and readers. createRepConfiguration turns the generic
 * representation config into an X12 or EDIFACT configuration, filling each delimiter from the user
 * value or the dialect default, and attaches the root loop converted from the Avro schema.
 * getReader then picks the matching reader class by configuration type and sets the EDI XML
 * namespace and prefix on it. The writer factory reuses createRepConfiguration, so reading and
 * writing share the same settings.
 */
package org.talend.transform.io.edi;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.avro.MiscUtils;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.EdiRepConfig;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.edi.edifact.EdifactConfiguration;
import org.talend.transform.io.edi.edifact.EdifactDelimiters;
import org.talend.transform.io.edi.edifact.EdifactSaxReader;
import org.talend.transform.io.edi.model.EdiLoop;
import org.talend.transform.io.edi.model.EdiSchemaToModel;
import org.talend.transform.io.edi.x12.X12Configuration;
import org.talend.transform.io.edi.x12.X12SaxReader;
import org.talend.transform.io.edi.x12.parser.X12Delimiters;

public class EdiSaxReaderFactory implements SaxReaderFactory  {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig config, Schema schema) {
        return createRepConfiguration(config, schema);
    }

    public static RepConfiguration createRepConfiguration(ElementIOConfig config, Schema schema) {
        // The cast requires the rep config to be an EdiRepConfig. The root loop attached below is
        // the one the reader emits, empty, when the input produces no loop.
        EdiRepConfig ediConfig = (EdiRepConfig) config.getRepConfig();
        EdiConfiguration conf = create(ediConfig);
        EdiLoop l = new EdiSchemaToModel().asLoop(schema);
        conf.setLoop(l);
        return conf;
    }

    public static EdiConfiguration create(EdiRepConfig ediConfig) {
        // Each dialect fills unset delimiters from its own defaults; EDIFACT also sets the decimal
        // point, the release character and the UNA flag. A type that matches neither case returns
        // null.
        switch(ediConfig.getEdiType()) {
        case X12:
            return new X12Configuration()
            .setTrimInput(ediConfig.isTrimInput())
            .setSegmentTerminator(unescape("SegmentTerminator", ediConfig.getSegmentDelimiter(), X12Delimiters.DEFAULT_SEGMENT_TERMINATOR))
            .setElementSeparator(unescape("ElementSeparator", ediConfig.getElementDelimiter(), X12Delimiters.DEFAULT_ELEMENT_SEPARATOR))
            .setComponentSeparator(unescape("ComponentSeparator", ediConfig.getSubElementDelimiter(), X12Delimiters.DEFAULT_COMPONENT_SEPARATOR))
            .setRepetitionSeparator(unescape("RepetitionSeparator", ediConfig.getRepetitionDelimiter(), X12Delimiters.DEFAULT_REPETITION_SEPARATOR))
            .setTrackSections(ediConfig.getTrackSections());
        case EDIFACT:
            return new EdifactConfiguration()
            .setTrimInput(ediConfig.isTrimInput())
            .setSegmentTerminator(unescape("SegmentTerminator", ediConfig.getSegmentDelimiter(), EdifactDelimiters.DEFAULT_SEGMENT_TERMINATOR))
            .setElementSeparator(unescape("ElementSeparator", ediConfig.getElementDelimiter(), EdifactDelimiters.DEFAULT_ELEMENT_SEPARATOR))
            .setComponentSeparator(unescape("ComponentSeparator", ediConfig.getSubElementDelimiter(), EdifactDelimiters.DEFAULT_COMPONENT_SEPARATOR))
            .setRepetitionSeparator(unescape("RepetitionSeparator", ediConfig.getRepetitionDelimiter(), EdifactDelimiters.DEFAULT_REPETITION_SEPARATOR))
            .setDecimalPoint(unescape("DecimalPoint", ediConfig.getDecimalChar(), EdifactDelimiters.DEFAULT_DECIMAL_POINT))
            .setReleaseChar(unescape("ReleaseChar", ediConfig.getReleaseChar(), EdifactDelimiters.DEFAULT_RELEASE_CHAR))
            .setEmitUnaSegment(ediConfig.getEdifactIncludeUna());
        }
        return null;
    }

    /**
     * Delimiters are single characters. A null value gives the default; otherwise the value goes
     * through MiscUtils.unescapeNewline and must then be exactly one char, so "+" gives '+', while
     * "" or "++" throw IllegalArgumentException naming the delimiter.
     */
    private static char unescape(String delimName, String delim, char defaultDelim) {
        if (null == delim) {
            return defaultDelim;
        }
        delim = MiscUtils.unescapeNewline(delim);
        if (delim.isEmpty() || delim.length() > 1) {
            throw new IllegalArgumentException("Invalid delimiter " + delim + "for " + delimName);
        }
        return delim.charAt(0);
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> metadata) {
        EdiConfiguration ediConf = (EdiConfiguration) config;
        // Every reader this factory returns gets this namespace and the EDI prefix.
        return create(schema, ediConf)
                .setXmlNamespace("urn:valtano:rep:edi")
                .setXmlNamespacePrefix("EDI");
    }

    /**
     * Chooses the reader by the runtime configuration type; a configuration of neither type gives
     * null.
     */
    public static EdiSaxReader create(Schema s, EdiConfiguration conf) {
        if (conf instanceof X12Configuration) {
            return new X12SaxReader(s, (X12Configuration) conf);
        } else if (conf instanceof EdifactConfiguration) {
            return new EdifactSaxReader(s, (EdifactConfiguration) conf);
        }
        return null;
    }


}
