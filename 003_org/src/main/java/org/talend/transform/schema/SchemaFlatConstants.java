package org.talend.transform.schema;

/**
 * Values of the properties that describe flat (fixed or delimited) fields in a schema.
 */
public final class SchemaFlatConstants {

    private SchemaFlatConstants() {
    }

    /**
     * How the text of a delimited field is quoted ("talend.flat.quote.handling").
     */
    public enum QuoteHandling {
        /** never quoted */
        NONE,
        /** quoted when its text needs it */
        OPTIONAL,
        /** always quoted */
        REQUIRED
    }
}
