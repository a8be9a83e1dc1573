package org.talend.transform.signature;

/**
 * Type of signatures handled by the Transformer interface.
 *
 */
public enum SignatureType {

    /**
     * Use it for detect fix length records when record delimiter not used only.
     * Usually useless on it own...
     */
    NONE("default none"),

    /**
     * Use this signature if the signature is a SYSO and will be detected by the standard
     * default SYSO classes.
     */
    START_WITH("start with"),

    /**
     * Signature used to detect the end of a Cobol variable block when reading character in data blocks (uncompressed).<br>
     * Only a substring of the required end signature is required (see the SignatureValue::getValueBytes()) as this signature is
     * fuzzy so looking for another substring means we are losing time for nothing (it is a O(n) operation for a string of
     * length n)
     */
    START_END("start/end"),

    /**
     * Signature used to detect the end of a Cobol variable record in a file. The Signature Value can be either a simple
     * separator signature or a complex signature like case when described by a regular expression for a simple.
     */
    SEPARATOR("separator"),

    /**
     * Usually the same as NONE. To use when the fix length is fine but there is a record delimiter in it.
     */
    FIXED_LENGTH("fixed length"),

    /**
     * Fields signature is used to detect records by providing a list of field to identify the signature.
     * The input value a json description of the field identified
     */
    FIELDS("fields signature"),

    /**
     * Signature used to detect the end and the start of a Cobol variable record in a file. The Signature Value can be either a
     * simple separator signature or a complex signature like case when described by a regular expression for a simple.
     * This signature is used when a record can be written over several blocks or files. For each chunk there is a status
     *  byte to know what part of the variable block it is.
     */
    VARIABLE_BLOCKED("variable blocked signature"),

    /** Others */
    UNKNOWN("not defined");

    /**
     * This is a readable label, not name(); e.g. START_END has the code "start/end".
     */
    private String code;

    SignatureType(String typeCode){
        setCode(typeCode);
    }

    public String getCode() {
        return code;
    }

    /**
     * The setter is private and called only from the constructor, so a constant's code never
     * changes after creation.
     */
    private void setCode(String typeCode) {

        this.code = typeCode;
    }
}
