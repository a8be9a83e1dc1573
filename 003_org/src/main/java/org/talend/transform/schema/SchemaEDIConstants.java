package org.talend.transform.schema;

/**
 * Values of the EDI properties of a schema.
 */
public final class SchemaEDIConstants {

    private SchemaEDIConstants() {
    }

    /**
     * What a schema stands for in an EDI structure (property "talend.edi.element.type");
     * LOOP_OPT_FIRST_SEG is a loop whose first segment is optional.
     */
    public enum EDIElementType {
        TRANSACTION, LOOP, LOOP_OPT_FIRST_SEG, SEGMENT, COMPOSITE, ELEMENT
    }
}
