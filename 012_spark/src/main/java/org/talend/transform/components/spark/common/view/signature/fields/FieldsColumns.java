/*
 * Defines the columns of the fields table in declaration order. Each constant carries a display
 * label, a property key and a width rule. A column's position is its ordinal, so getColumn and the
 * arrays from getAllNames and getAllProperties all index the same way, and reordering the
 * constants moves the columns.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

import org.talend.transform.components.spark.Messages;

public enum FieldsColumns {
    ENABLE_COL(Messages.FieldsColumns_colSel, "Enable", 1, 0), NAME_COL(Messages.FieldsColumns_colName, "Field Name", 0, 500), //$NON-NLS-1$
    OPERATION_COL(Messages.FieldsColumns_colOp, "Operation", 0, 100), VALUE_COL(Messages.FieldsColumns_colVal, "Value", 2, 0), //$NON-NLS-1$
    SAMPLE_COL(Messages.FieldsColumns_colSample, "Values/Frequencies", 0, 200), //$NON-NLS-1$
    OFFSET_COL(Messages.FieldsColumns_colOffset, "Start", 0, 60), //$NON-NLS-1$
    LEN_COL(Messages.FieldsColumns_colLen, "Length", 0, 60), //$NON-NLS-1$
    TYPE_COL(Messages.FieldsColumns_colType, "Type", 0, 100); //$NON-NLS-1$

    String name;
    String property;
    /**
     * Width multiplier applied to the caller's default width, used only when it is positive.
     */
    double colWidthFactor;
    /**
     * Width used as-is when colWidthFactor is zero or negative.
     */
    int fixedColWidth;

    FieldsColumns(String pName, String pProperty, double pColWidthFactor, int pFixedColWidth) {
        this.name = pName;
        this.property = pProperty;
        this.colWidthFactor = pColWidthFactor;
        this.fixedColWidth = pFixedColWidth;
    }

    public String getName() {
        return name;
    }

    public String getProperty() {
        return property;
    }

    public int getPosition() {
        return this.ordinal();
    }

    /**
     * A position outside 0 to 7 throws ArrayIndexOutOfBoundsException.
     */
    public static FieldsColumns getColumn(int position) {
        return FieldsColumns.values()[position];
    }

    /**
     * With a default of 50, ENABLE_COL gives 50, VALUE_COL gives 100, and NAME_COL ignores the
     * default and gives 500.
     */
    public double calculateWidth(int defaultColWidth) {
        if (colWidthFactor > 0) {
            return colWidthFactor * defaultColWidth;
        } else {
            return fixedColWidth;
        }
    }

    public static String[] getAllNames() {
        FieldsColumns[] values = FieldsColumns.values();
        String[] res = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            res[i] = values[i].name;
        }
        return res;
    }

    public static String[] getAllProperties() {
        FieldsColumns[] values = FieldsColumns.values();
        String[] res = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            res[i] = values[i].property;
        }
        return res;
    }
}
