/*
 * Reads EDIFACT messages described by an Avro schema, building a new parser on each createParser
 * call from a lexer set up with the same configuration. Datetime elements are converted to ISO
 * text using a qualifier taken from the third component of a composite in the segment being
 * parsed. Other values, and datetime values without a qualifier, go to the base handling.
 */
package org.talend.transform.io.edi.edifact;

import org.apache.avro.Schema;
import org.talend.transform.io.edi.EdiSaxReaderBase;
import org.talend.transform.io.edi.edifact.parser.EdifactLexer;
import org.talend.transform.io.edi.edifact.parser.EdifactParser;
import org.talend.transform.io.edi.model.EdiDateTimeElement;
import org.talend.transform.io.edi.model.EdiSimpleElement;
import org.talend.transform.io.edi.parser.EdiParsedEntity;
import org.talend.transform.io.edi.parser.EdiParsedSegment;
import org.talend.transform.io.edi.parser.EdiParser;

public class EdifactSaxReader extends EdiSaxReaderBase {

    private final EdifactConfiguration _config;

    /**
     * Instanciate a new instance
     * 
     * @param schema the avro schema structure of one EDIFACT group loop message such as "PRICAT-D96A"
     * @param config the configuration of the reader (impact the message parsing)
     */
    public EdifactSaxReader(Schema schema, EdifactConfiguration config) {
        super(schema, config);
        this._config = config;
    }

    @Override
    public EdiParser createParser() {
        return new EdifactParser(_config.getLoop(), new EdifactLexer(_config));
    }

    @Override
    public void setSimpleElementValue(EdiSimpleElement element, String elementValue) {
        // Any failure during conversion, such as a non-numeric or unsupported qualifier or a value
        // that does not parse, is reported through convertionWarning and the base handling is then
        // skipped.
        try {
            if (element instanceof EdiDateTimeElement) {
                final String format = getQualifierValue(element);
                if (format != null) {
                    saxCharacters(element, EdifactDateConverter.asLocalDateTimeString(elementValue,
                            Integer.parseInt(format)));
                    return;
                }
            }
        } catch (Exception e) {
            convertionWarning(element, elementValue, e);
            return;
        }
        super.setSimpleElementValue(element, elementValue);
    }

    private String getQualifierValue(final EdiSimpleElement element) {
        final int sequenceId = element.getSequenceId();
        if (sequenceId == -1) {
            return null;
        }
        // The entity examined sits one position before the index derived from the element's
        // sequence id; an index past the end of the parsed elements means there is no qualifier.
        final int index = sequenceIdToIndex(sequenceId) - 1;
        if (index >= getParsedSegment().getElements().size()) {
            return null;
        }
        final EdiParsedEntity next = getParsedSegment().getElements().get(index);
        if (next instanceof EdiParsedSegment.EdiParsedCompositeElement) {
            final EdiParsedSegment.EdiParsedCompositeElement dtm = (EdiParsedSegment.EdiParsedCompositeElement) next;
            // The qualifier is the component at index 2, so the composite needs at least three
            // components.
            if (dtm.getComponents().size() <= 2) {
                return null;
            }
            return dtm.getComponents().get(2).getValue();
        }
        return null;
    }
}
