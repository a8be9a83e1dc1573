/*
 * Immutable selection stored as an int array, where a single value is a caret offset and otherwise
 * the values are pairs of offset and length. The array is copied both on the way in and on the way
 * out, so callers cannot change a selection after creating it.
 */
package org.talend.transform.doc.viewer;

public class DocSelection {

    private int[] selectionRanges;

    public DocSelection(int caretOffset) {
        this.selectionRanges = new int[] { caretOffset };
    }

    public DocSelection(int startOffset, int endOffset) {
        // Stores the length, not the end: start 5 and end 9 give {5, 4}.
        this.selectionRanges = new int[] { startOffset, endOffset - startOffset };
    }

    public DocSelection(int[] selectionRanges) {
        this.selectionRanges = new int[selectionRanges.length];
        System.arraycopy(selectionRanges, 0, this.selectionRanges, 0, selectionRanges.length);
    }

    public boolean isSingleCaretSelection() {
        if (selectionRanges.length == 1) {
            return true;
        }
        return false;
    }

    public boolean isSingleRangeSelection() {
        if (selectionRanges.length == 2) {
            return true;
        }
        return false;
    }

    /**
     * Counts offset/length pairs; a caret selection has a single value and gives 0.
     */
    public int getSelectionRangeSize() {
        return selectionRanges.length / 2;
    }

    public int getStartOffset() {
        return selectionRanges[0];
    }

    public int getOffset(int index) {
        return this.selectionRanges[index * 2];
    }

    public int getLength(int index) {
        return this.selectionRanges[index * 2 + 1];
    }

    public int[] getSelectionRanges() {
        int[] copy = new int[selectionRanges.length];
        System.arraycopy(selectionRanges, 0, copy, 0, selectionRanges.length);
        return copy;
    }

}
