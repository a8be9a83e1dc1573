/*
 * Shortens a name built from segments joined by underscores, one character per call, spreading
 * deletions so each segment loses about the same share of the characters it allows to be deleted.
 * The per-segment limits are read once in the constructor, and counts, rates and the most-reduced
 * segment are kept between calls to removeOneChar.
 */
package org.talend.transform.flattener.schema;

public class NameReducer {

    private NameSegment[] segments;

    private int[] maxNbrDelChars;

    private int[] deletedChars;

    private float[] deletedRates;

    private float maxDelRate;

    /**
     * Holds the segment with the highest deleted/deletable ratio; it stays -1 until a first
     * deletion succeeds, and that value selects the first-call path in removeOneChar.
     */
    private int maxDelRateSegmentIndex = -1;

    public NameReducer(NameSegment[] segments) {
        this.segments = segments;
        this.deletedChars = new int[segments.length];
        this.deletedRates = new float[segments.length];
        this.maxNbrDelChars = new int[segments.length];

        for (int i = 0; i < segments.length; i++) {
            maxNbrDelChars[i] = segments[i].getMaxNbrOfDeleteableChars();
        }
    }

    public String getName() {
        StringBuilder buf = new StringBuilder();
        boolean first = true;
        for (int i = 0; i < segments.length; i++) {
            if (!first) {
                buf.append("_"); //$NON-NLS-1$
            }
            buf.append(segments[i].getName());
            first = false;
        }

        return buf.toString();
    }

    /**
     * Removes one character from the managed segments If the segments have no more space, nothing is deleted
     */
    public boolean removeOneChar() {
        if (maxDelRateSegmentIndex < 0) {
            return removeFirstChar();
        } else {
            return removeNextChar();
        }
    }

    /**
     * Picks the segment allowing the most deletions; because the test uses >=, a tie goes to the
     * later segment.
     */
    private boolean removeFirstChar() {
        int index = -1;
        int maxNbrDel = -1;

        for (int i = 0; i < segments.length; i++) {
            if (maxNbrDel < 0 || maxNbrDelChars[i] >= maxNbrDel) {
                maxNbrDel = maxNbrDelChars[i];
                index = i;
            }
        }

        return removeOnCharacter(index);
    }

    private boolean removeOnCharacter(int index) {
        NameSegment segment = segments[index];
        if (deletedChars[index] < maxNbrDelChars[index]) {
            segment.removeOneChar();
            deletedChars[index]++;
            deletedRates[index] = ((float) deletedChars[index]) / maxNbrDelChars[index];
            if (deletedRates[index] > maxDelRate) {
                maxDelRate = deletedRates[index];
                maxDelRateSegmentIndex = index;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Prefers another segment with room whose rate after one more deletion would not exceed the
     * current maximum, taking the lowest such rate, and otherwise deletes from the most-reduced
     * segment again. Across calls, with limits 4 and 2, deletions go to segments 0, 0, 1, 0, 0, 1,
     * and the next call returns false.
     */
    private boolean removeNextChar() {
        float newMinDelRate = 1f;
        int index = -1;
        // first find the segment that can be deleted and with a new deletion
        // rate below max delrate
        for (int i = 0; i < segments.length; i++) {
            if (i != maxDelRateSegmentIndex && deletedChars[i] < maxNbrDelChars[i]) {
                float newDelRate = (((float) deletedChars[i] + 1)) / maxNbrDelChars[i];
                if ((newDelRate <= maxDelRate) && (index < 0 || newDelRate < newMinDelRate)) {
                    index = i;
                    newMinDelRate = newDelRate;
                }
            }
        }

        if (index >= 0) {
            return removeOnCharacter(index);
        }

        return removeOnCharacter(maxDelRateSegmentIndex);
    }

    public static interface NameSegment {

        int getMaxNbrOfDeleteableChars();

        boolean removeOneChar();

        String getName();
    }

}
