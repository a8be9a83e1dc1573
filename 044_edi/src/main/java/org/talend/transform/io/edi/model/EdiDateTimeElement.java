/*
 * Marks a simple element holding a date and time, with a nested enum that picks its layout from a
 * value's length.
 */
package org.talend.transform.io.edi.model;

public class EdiDateTimeElement extends EdiSimpleElement {

    public enum DateTimeFormat {
        CCYYMMDDHHMM, CCYYMMDDHHMMSS;

        public static DateTimeFormat from(int len) {
            // Only a length of exactly 12 selects CCYYMMDDHHMM; any other length, such as 14 or
            // 10, yields CCYYMMDDHHMMSS.
            if (len == 12) {
                return CCYYMMDDHHMM;
            }
            return CCYYMMDDHHMMSS;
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
    public EdiDateTimeElement(String name,
                              int pos,
                              String identifyingPath,
                              int sequenceId,
                              int minOccurs,
                              int maxOccurs) {
        super(name, pos, identifyingPath, sequenceId, minOccurs, maxOccurs);
    }
}
