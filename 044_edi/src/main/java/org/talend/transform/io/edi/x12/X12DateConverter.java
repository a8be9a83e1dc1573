package org.talend.transform.io.edi.x12;

import org.talend.transform.io.edi.EdiDateConverter;
import org.talend.transform.io.edi.Messages;
import org.talend.transform.io.edi.model.EdiDateElement;
import org.talend.transform.io.edi.model.EdiDateTimeElement;
import org.talend.transform.io.edi.model.EdiTimeElement;

/**
 * Reads the X12 element 1251 with the date time period format qualifier of element 1250.
 */
public class X12DateConverter extends EdiDateConverter {

    private X12DateConverter() {
    }

    /**
     * D8 (CCYYMMDD), D6 (YYMMDD), DT (CCYYMMDDHHMM), TM (HHMM) and the ranges RD8 and RD6
     * (start-end); "RD8" with "20210101-20210131" gives 2021-01-01 to 2021-01-31.
     *
     * @throws IllegalArgumentException for another format qualifier or a range without its '-'
     */
    public static C1251Date c1251Datefrom(String value, String format) {
        if ("RD8".equals(format) || "RD6".equals(format)) {
            int dash = value.indexOf('-');
            if (dash < 0) {
                throw new IllegalArgumentException(Messages.getMessage("X12DateConverter.InvalidRange", value, format));
            }
            String single = format.substring(1);
            return new C1251Date(c1251Datefrom(value.substring(0, dash), single).date,
                    c1251Datefrom(value.substring(dash + 1), single).date, value);
        }
        if ("D8".equals(format)) {
            return new C1251Date(asISODateString(value, EdiDateElement.DateFormat.CCYYMMDD), null, value);
        } else if ("D6".equals(format)) {
            return new C1251Date(asISODateString(value, EdiDateElement.DateFormat.YYMMDD), null, value);
        } else if ("DT".equals(format)) {
            return new C1251Date(asISODateTimeString(value, EdiDateTimeElement.DateTimeFormat.from(value.length())),
                    null, value);
        } else if ("TM".equals(format)) {
            return new C1251Date(asISOTimeString(value, EdiTimeElement.TimeFormat.from(value.length())), null, value);
        }
        throw new IllegalArgumentException(Messages.getMessage("X12DateConverter.UnsupportedFormat", format, value));
    }
}
