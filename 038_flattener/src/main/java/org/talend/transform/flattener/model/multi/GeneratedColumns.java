/*
 * Holds generated-column information for each output in insertion order, plus an overall total.
 * Both start empty with a total of -1, and clearGeneratedColumns returns them to that state so the
 * object can be filled again. Each nested OutputGeneratedColumnsInfo carries, for one output, an
 * output model index, the output node's path name, its column count and whether a pivot is
 * defined. Entries are read back by list position, not by outputModelIndex.
 */
package org.talend.transform.flattener.model.multi;

import java.util.ArrayList;
import java.util.List;

public class GeneratedColumns {

    private List<OutputGeneratedColumnsInfo> generatedColumnInfoPerOutput = new ArrayList<OutputGeneratedColumnsInfo>();
    /**
     * -1 is both the initial and the cleared value; any other value comes from
     * setTotalNbrOfGeneratedColumns.
     */
    private long totalNbrOfGeneratedColumns = -1;

    public GeneratedColumns () {
        generatedColumnInfoPerOutput.clear();
        totalNbrOfGeneratedColumns = -1;
    }

    public long getTotalNbrOfGeneratedColumns() {
        return totalNbrOfGeneratedColumns;
    }

    public void setTotalNbrOfGeneratedColumns(long totalColumnCount) {
        this.totalNbrOfGeneratedColumns = totalColumnCount;
    }

    public List<OutputGeneratedColumnsInfo> getGeneratedColumnsInfoPerOutputList() {
        // Returns the live list, so changes made by a caller alter this object.
        return generatedColumnInfoPerOutput;
    }

    public int getGeneratedColumnsInfoPerOutputListSize() {
        return generatedColumnInfoPerOutput.size();
    }

    public void addGeneratedColumnsInfoForOutput(OutputGeneratedColumnsInfo columnCount) {
        generatedColumnInfoPerOutput.add(columnCount);
    }

    public OutputGeneratedColumnsInfo getGeneratedColumnsInfoForOutput(int index) {
        // Looks up by position in insertion order. An index outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return generatedColumnInfoPerOutput.get(index);
    }

    public void clearGeneratedColumns() {
        generatedColumnInfoPerOutput.clear();
        totalNbrOfGeneratedColumns = -1;
    }

    public static class OutputGeneratedColumnsInfo {

        private int outputModelIndex;
        /**
         * Boxed Long: a null passed to the constructor makes getGeneratedColumnNumber throw
         * NullPointerException when it unboxes the value.
         */
        private Long generatedColumnNumber;
        private String outputNodePathName;
        private boolean hasDefinedPivot;

        public OutputGeneratedColumnsInfo (int outputModelIndex, String outputNodePathName,
                                           Long generatedColumnNumber, boolean hasDefinedPivot) {
            this.outputModelIndex = outputModelIndex;
            this.generatedColumnNumber = generatedColumnNumber;
            this.outputNodePathName = outputNodePathName;
            this.hasDefinedPivot = hasDefinedPivot;
        }

        /**
         * The primitive long is autoboxed, so after this call the stored value is never null.
         */
        public void setGeneratedColumnNumber(long number) {
            generatedColumnNumber = number;
        }

        public long getGeneratedColumnNumber() {
            return generatedColumnNumber;
        }

        public void setOutputNodePathName(String name) {
            outputNodePathName = name;
        }

        public String getOutputNodePathName() {
            return outputNodePathName;
        }

        public int getOutputModelIndex() {
            return outputModelIndex;
        }

        public boolean hasDefinedPivot() {
            return hasDefinedPivot;
        }

        public void setHasDefinedPivot(boolean hasDefinedPivot) {
            this.hasDefinedPivot = hasDefinedPivot;
        }
    }

}
