// Stand-in for the data-quality library's TypeTester (org.talend.dataquality.datamasking): the kind of a value to
// mask.
package org.talend.dataquality.datamasking;

import java.util.Date;

/**
 * Gives each value a fixed kind code by its Java type alone, never by its content.
 */
public class TypeTester {

    public static final int STRING = 0;

    public static final int INTEGER = 1;

    public static final int LONG = 2;

    public static final int FLOAT = 3;

    public static final int DOUBLE = 4;

    public static final int DATE = 5;

    public int getType(String value) {
        return STRING;
    }

    public int getType(Integer value) {
        return INTEGER;
    }

    public int getType(Long value) {
        return LONG;
    }

    public int getType(Float value) {
        return FLOAT;
    }

    public int getType(Double value) {
        return DOUBLE;
    }

    public int getType(Date value) {
        return DATE;
    }
}
