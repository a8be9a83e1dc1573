package org.talend.transform.io.edi.x12;

/**
 * An X12 element 1251 (date time period) read with the format of the element 1250 before it: its
 * start, its end for a range, and the value as read.
 */
public class C1251Date {

    /**
     * ISO 8601 date, time or date/time of the value, or of the start of a range
     */
    public final String date;

    /**
     * ISO 8601 end of a range, null for a single value
     */
    public final String endDate;

    /**
     * The value as read
     */
    public final String string;

    public C1251Date(String date, String endDate, String string) {
        this.date = date;
        this.endDate = endDate;
        this.string = string;
    }
}
