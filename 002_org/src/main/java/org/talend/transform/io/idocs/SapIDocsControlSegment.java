/*
 * Fills in and writes the control record for an IDoc, whose table name is the constant EDI_DC40.
 * write fills each blank header field from the IDoc, the environment, or the current date and
 * time, and keeps any value already set. It then sets the highest position to the fixed record
 * length and hands output to SapIDocsSegment.write. Name lookups and schema matching use only the
 * constant table name, because this record's name never comes from its buffer.
 */
package org.talend.transform.io.idocs;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.MiscUtils;

/**
 * SAP IDOCS control segment management
 */
public class SapIDocsControlSegment extends SapIDocsSegment {

    public static final String TABNAM_VALUE = "EDI_DC40";

    /**
     * Record length passed to setHighestPos just before the base class writes the segment.
     */
    public static final int CONTROL_SEGMENT_LEN = 524;

    public static final String DIRECT_VALUE = "2"; // 2 = outbound

    public static final String TABNAM_NAME = "TABNAM";

    public static final String MANDT_NAME = "MANDT";

    public static final String DOCNUM_NAME = "DOCNUM";

    public static final String DOCREL_NAME = "DOCREL";

    public static final String DIRECT_NAME = "DIRECT";

    public static final String IDOCTYP_NAME = "IDOCTYP";

    public static final String CIMTYP_NAME = "CIMTYP";

    public static final String MESTYP_NAME = "MESTYP";

    public static final String SNDPOR_NAME = "SNDPOR";

    public static final String SNDPRT_NAME = "SNDPRT";

    public static final String SNDPRN_NAME = "SNDPRN";

    public static final String RCVPOR_NAME = "RCVPOR";

    public static final String RCVPRT_NAME = "RCVPRT";

    public static final String RCVPRN_NAME = "RCVPRN";

    public static final String CREDAT_NAME = "CREDAT";

    public static final String CRETIM_NAME = "CRETIM";

    /**
     * Creation date as year, month and day digits with no separators. SimpleDateFormat keeps
     * mutable state, and each instance holds its own formatters, so concurrent write calls on one
     * instance would share them.
     */
    DateFormat _dateformat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Creation time as six digits: hour of day in 24-hour form, minutes, seconds.
     */
    DateFormat _timeformat = new SimpleDateFormat("HHmmss");

    public SapIDocsControlSegment(SapIDocsIDoc idoc, SapIDocsEnvironment environment) {
        super(idoc, environment);
    }

    public void reset() {
        // Passes -1 as the document number, unlike reset(int), which takes one from the caller.
        reset(TABNAM_VALUE, -1);
    }

    public void reset(int docnum) {
        super.reset(TABNAM_VALUE, docnum);
    }

    @Override
    public void write(SapIDocsOutputHandler writer) throws IOException {
        // Captured once, so CREDAT and CRETIM both come from the same instant when both default to
        // the clock.
        Date today = Calendar.getInstance().getTime();
        // Each field is filled only when blank, so values already in the segment override the
        // defaults below.
        if (MiscUtils.isBlank(getCHAR(TABNAM_NAME)))
            setValue(TABNAM_NAME, TABNAM_VALUE);
        if (MiscUtils.isBlank(getCHAR(MANDT_NAME)))
            setValue(MANDT_NAME, getEnvironment().getSapClient());
        if (MiscUtils.isBlank(getCHAR(DOCNUM_NAME)))
            setValue(DOCNUM_NAME, getDocnum());
        if (MiscUtils.isBlank(getCHAR(DOCREL_NAME)))
            setValue(DOCREL_NAME, getEnvironment().getSapRelease());
        if (MiscUtils.isBlank(getCHAR(DIRECT_NAME)))
            setValue(DIRECT_NAME, DIRECT_VALUE);
        if (MiscUtils.isBlank(getCHAR(IDOCTYP_NAME)))
            setValue(IDOCTYP_NAME, getIDoc().getIdoctyp());
        if (MiscUtils.isBlank(getCHAR(CIMTYP_NAME)))
            setValue(CIMTYP_NAME, getIDoc().getCimtyp());
        if (MiscUtils.isBlank(getCHAR(MESTYP_NAME)))
            setValue(MESTYP_NAME, getIDoc().getMestyp());
        if (MiscUtils.isBlank(getCHAR(SNDPOR_NAME)))
            setValue(SNDPOR_NAME, getEnvironment().getSapSndpor());
        if (MiscUtils.isBlank(getCHAR(SNDPRT_NAME)))
            setValue(SNDPRT_NAME, getEnvironment().getSapSndprt());
        if (MiscUtils.isBlank(getCHAR(SNDPRN_NAME)))
            setValue(SNDPRN_NAME, getEnvironment().getSapSndprn());
        if (MiscUtils.isBlank(getCHAR(RCVPOR_NAME)))
            setValue(RCVPOR_NAME, getEnvironment().getSapRcvpor());
        if (MiscUtils.isBlank(getCHAR(RCVPRT_NAME)))
            setValue(RCVPRT_NAME, getEnvironment().getSapRcvprt());
        if (MiscUtils.isBlank(getCHAR(RCVPRN_NAME)))
            setValue(RCVPRN_NAME, getEnvironment().getSapRcvprn());
        // Creation date order: a value already in the segment, then the environment's configured
        // date, then today's date.
        if (MiscUtils.isBlank(getCHAR(CREDAT_NAME))) {
            if (MiscUtils.isBlank(getEnvironment().getSapCredat())) {
                setValue(CREDAT_NAME, _dateformat.format(today));
            } else {
                setValue(CREDAT_NAME, getEnvironment().getSapCredat());
            }
        }
        // Creation time follows the same order: segment value, then the environment's value, then
        // the current time.
        if (MiscUtils.isBlank(getCHAR(CRETIM_NAME))) {
            if (MiscUtils.isBlank(getEnvironment().getSapCretim())) {
                setValue(CRETIM_NAME, _timeformat.format(today));
            } else {
                setValue(CRETIM_NAME, getEnvironment().getSapCretim());
            }
        }
        // Fixes the record's extent at the control record length before the base class writes it.
        setHighestPos(CONTROL_SEGMENT_LEN);
        super.write(writer);
    }

    /**
     * Returns the same name for any schema, ignoring the argument.
     */
    @Override
    public String getNativeName(Schema elemSchema) {
        return TABNAM_VALUE;
    }

    /**
     * Does nothing: the control record's name is the constant and is not read back from the
     * buffer.
     */
    @Override
    public void setNativeNameFromBuffer() {

    }

    @Override
    public String getNativeName() {
        return TABNAM_VALUE;
    }

    @Override
    public boolean is(Schema elemSchema) {
        String name = AvroSchemaUtils.getOriginalName(elemSchema);

        return TABNAM_VALUE.equals(name);
    }

}
