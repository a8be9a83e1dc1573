/*
 * Common type for loop and segment entries in a loop's content, with the result of matching parsed
 * input. STRONG and WEAK both count as a match; only NOT fails.
 */
package org.talend.transform.io.edi.model;

public interface EdiSegmentOrLoop extends EdiModel
{
    public enum MatchType
    {
        STRONG, WEAK, NOT;

        public boolean isStrong()
        {
            return (this == STRONG) ? true : false;
        }

        public boolean isWeak()
        {
            return (this == WEAK) ? true : false;
        }

        public boolean isNot()
        {
            return (this == NOT) ? true : false;
        }

        public boolean isMatch()
        {
            return (this == STRONG || this == WEAK) ? true : false;
        }
    }
}
