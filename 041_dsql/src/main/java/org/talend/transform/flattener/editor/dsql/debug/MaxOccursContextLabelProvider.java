/*
 * Fills a viewer cell with the max-occurs context of the Column element in that row, as the
 * context's own text, or a dash when the column has none.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.talend.transform.flattener.schema.Column;
import org.talend.transform.flattener.schema.MaxOccursContext;

public class MaxOccursContextLabelProvider extends CellLabelProvider {

    @Override
    public void update(ViewerCell cell) {
        // Every element of the attached viewer must be a Column; any other element makes this cast
        // throw ClassCastException.
        Column column = (Column) cell.getElement();
        cell.setText(getLabel(column));
    }

    private String getLabel(Column column) {
        MaxOccursContext ctx = column.getMaxOccursContext();
        return (ctx != null ? ctx.toString() : "-");
    }

}
