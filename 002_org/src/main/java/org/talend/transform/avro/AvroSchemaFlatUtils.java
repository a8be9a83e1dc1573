/*
 * Reads an Avro schema's flat-format layout settings from string props under "talend.flat." keys.
 * Each value is converted to a typed result, with a default when the prop is absent.
 */
package org.talend.transform.avro;

import org.apache.avro.Schema;
import org.talend.transform.schema.SchemaFlatConstants;

public class AvroSchemaFlatUtils {

    private AvroSchemaFlatUtils() {
        // private constructor for a supposed static class
    }

    public static String getInitiator(Schema schema) {
        return schema.getProp("talend.flat.initiator");
    }

    public static String getTerminator(Schema schema) {
        return schema.getProp("talend.flat.terminator");
    }
    
    /**
     * An absent prop gives false, and Boolean.valueOf also gives false for any text other than
     * "true" in any case.
     */
    public static boolean isIncludeInitiator(Schema schema) {
        final String prop = schema.getProp("talend.flat.include.initiator");
        return prop == null ? false : Boolean.valueOf(prop);
    }

    public static boolean isIncludeTerminator(Schema schema) {
        final String prop = schema.getProp("talend.flat.include.terminator");
        return prop == null ? false : Boolean.valueOf(prop);
    }

    public static String getRelease(Schema schema) {
        return schema.getProp("talend.flat.release");
    }
    
    /**
     * -1 marks an unset value. A prop that is not an integer makes parseInt throw
     * NumberFormatException.
     */
    public static int getOffset(Schema schema) {
        final String prop = schema.getProp("talend.flat.offset");
        return prop == null ? -1 : Integer.parseInt(prop);
    }
    
    public static int getColumn(Schema schema) {
        final String prop = schema.getProp("talend.flat.column");
        return prop == null ? -1 : Integer.parseInt(prop);
    }

    /**
     * Defaults to NONE. Otherwise the prop must name an enum constant exactly, or valueOf throws
     * IllegalArgumentException.
     */
    public static SchemaFlatConstants.QuoteHandling getQuoteHandling(Schema schema) {
        final String prop = schema.getProp("talend.flat.quote.handling");
        return prop == null ? SchemaFlatConstants.QuoteHandling.NONE : SchemaFlatConstants.QuoteHandling.valueOf(prop);
    }
}
