/*
 * Simple element for time values.
 */
package org.talend.transform.io.edi.model;

public class EdiTimeElement extends EdiSimpleElement
{
    public enum TimeFormat
    {
        HHMMSSDD, HHMMSS, HHMM;

        /**
         * Maps a value length to a layout: 4 gives HHMM and 6 gives HHMMSS. Any other length,
         * including 0 or 8, falls back to HHMMSSDD, which is also the default.
         */
        public static TimeFormat from(int len)
        {
            if (len == 4)
                return HHMM;
            if (len == 6)
                return HHMMSS;
            return HHMMSSDD;
        }
        
        public static TimeFormat getDefault()
        {
            return HHMMSSDD;
        }
    }
    
    public EdiTimeElement(String name, int pos, String identifyingPath,
            int sequenceId, int minOccurs, int maxOccurs)
    {
        super(name, pos, identifyingPath, sequenceId, minOccurs, maxOccurs);
    }
}
