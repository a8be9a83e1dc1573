/*
 * Handles one IDoc data segment whose native name, segment number, parent segment number and
 * hierarchy level are set by reset before writing. write fills blank header fields from those
 * values, the environment and the document number, then hands output to SapIDocsSegment.write. The
 * native name comes either from a schema, whose first field must be SEGNAM with a non-blank
 * initiator, or from the first 30 characters of the buffer. is() compares that schema initiator
 * with the buffer's leading characters.
 */
package org.talend.transform.io.idocs;

import java.io.IOException;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaFlatUtils;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.MiscUtils;

/**
 * SAP IDOCS data segment management
 */
public class SapIDocsDataSegment extends SapIDocsSegment {

    public static final String SEGNAM_NAME = "SEGNAM";

    public static final String MANDT_NAME = "MANDT";

    public static final String DOCNUM_NAME = "DOCNUM";

    public static final String SEGNUM_NAME = "SEGNUM";

    public static final String PSGNUM_NAME = "PSGNUM";

    public static final String HLEVEL_NAME = "HLEVEL";

    private String _nativeName;
    private int _segnum;
    private int _psgnum;
    private int _hlevel;

    public SapIDocsDataSegment(SapIDocsIDoc idoc, SapIDocsEnvironment environment) {
        super(idoc, environment);
    }

    /**
     * Must be called before write so the defaults below describe the current segment; segElemName
     * goes to the base reset, while segNativeName becomes the SEGNAM default.
     */
    public void reset(String segElemName, String segNativeName, int docnum, int segnum, int psgnum, int hlevel) {
        super.reset(segElemName, docnum);
        _nativeName = segNativeName;
        _segnum = segnum;
        _psgnum = psgnum;
        _hlevel = hlevel;
    }

    @Override
    public void write(SapIDocsOutputHandler writer) throws IOException {
        // SEGNAM defaults to the name from reset or setNativeNameFromBuffer; like the numbering
        // fields after it, it is filled only when blank.
        if (MiscUtils.isBlank(getCHAR(SEGNAM_NAME)))
            setValue(SEGNAM_NAME, getNativeName());
        if (MiscUtils.isBlank(getCHAR(MANDT_NAME)))
            setValue(MANDT_NAME, getEnvironment().getSapClient());
        if (MiscUtils.isBlank(getCHAR(DOCNUM_NAME)))
            setValue(DOCNUM_NAME, getDocnum());
        if (MiscUtils.isBlank(getCHAR(SEGNUM_NAME)))
            setValue(SEGNUM_NAME, getSegnum());
        if (MiscUtils.isBlank(getCHAR(PSGNUM_NAME)))
            setValue(PSGNUM_NAME, getPsgnum());
        if (MiscUtils.isBlank(getCHAR(HLEVEL_NAME)))
            setValue(HLEVEL_NAME, getHlevel());

        super.write(writer);
    }

    @Override
    public String getNativeName(Schema elemSchema) {
        if (AvroSchemaUtils.isRecord(elemSchema) && elemSchema.getFields().size() != 0) {
            Schema.Field segNameField = elemSchema.getFields().get(0);
            String segName = AvroSchemaUtils.getOriginalName(segNameField);
            if (!SEGNAM_NAME.equals(segName)) {
                throw new SapIDocsSyntaxException(Messages.getMessage("SapIDocsSaxReader.FirstSegmentChildNotSegmentName", elemSchema));
            }

            String initiator = AvroSchemaFlatUtils.getInitiator(segNameField.schema());

            if (MiscUtils.isBlank(initiator)) {
                throw new SapIDocsSyntaxException(Messages.getMessage("SapIDocsSaxReader.SegNameWithoutInitiator", elemSchema));
            }

            return initiator.trim();
        }
        throw new SapIDocsSyntaxException(Messages.getMessage("SapIDocsSaxReader.SegmentWithNoChildren", elemSchema));
    }

    @Override
    public void setNativeNameFromBuffer() {
        // the segment name is held in the first 30 characters of the buffer
        _nativeName = new String(getBuffer(), 0, 30).trim();
    }

    @Override
    public String getNativeName() {
        return _nativeName;
    }


    @Override
    public boolean is(Schema elemSchema) {
        return initiatorEquals(getNativeName(elemSchema));
    }

    /**
     * Compares only as many leading buffer characters as the initiator has: for a buffer starting
     * "SEGX    " and initiator "SEGX", the first 4 characters are compared and match.
     */
    private boolean initiatorEquals(String initiator) {
        if (MiscUtils.isBlank(initiator)) {
            return false;
        }

        // An initiator longer than the buffer gets a syntax error instead of an index failure from
        // the String constructor.
        if (initiator.length() > getBuffer().length) {
            throw new SapIDocsSyntaxException(Messages.getMessage("SapIDocsSaxReader.InitiatorTooLarge"));
        }
        return initiator.equals(new String(getBuffer(), 0, initiator.length()));
    }

    /**
     * Defaults used by write for SEGNUM, PSGNUM and HLEVEL, as last set by reset.
     */
    public int getSegnum() {
        return _segnum;
    }

    public int getPsgnum() {
        return _psgnum;
    }

    public int getHlevel() {
        return _hlevel;
    }

}
