/*
 * Marks a simple element holding a date, with a nested enum that chooses the date layout from a
 * value's length.
 */
package org.talend.transform.io.edi.model;

public class EdiDateElement extends EdiSimpleElement {

    public enum DateFormat {
        CCYYMMDD, YYMMDD;

        public static DateFormat from(int len) {
            // Only a length of exactly 6 selects YYMMDD. Every other length, including 8, 0 or a
            // negative number, falls back to CCYYMMDD, so from(7) returns CCYYMMDD.
            if (len == 6) {
                return YYMMDD;
            }
            return CCYYMMDD;
        }

        public static DateFormat getDefault() {
            return CCYYMMDD;
        }
    }

    /**
     * Constructor.
     * 
     * @param name
     * @param identifyingPath
     * @param minOccurs
     * @param maxOccurs
     */
    public EdiDateElement(String name,
                          int pos,
                          String identifyingPath,
                          int sequenceId,
                          int minOccurs,
                          int maxOccurs) {
        super(name, pos, identifyingPath, sequenceId, minOccurs, maxOccurs);
    }
}
