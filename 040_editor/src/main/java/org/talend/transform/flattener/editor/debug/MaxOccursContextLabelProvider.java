/*
 * Cell label provider that shows a column's max-occurs context as text, or "-" when the column has
 * none.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.talend.transform.flattener.schema.Column;
import org.talend.transform.flattener.schema.MaxOccursContext;

public class MaxOccursContextLabelProvider extends CellLabelProvider {

    @Override
    public void update(ViewerCell cell) {
        Column column = (Column) cell.getElement();
        cell.setText(getLabel(column));
    }

    private String getLabel(Column column) {
        // A null context is shown as "-" instead of empty text, so such cells are still visibly
        // filled.
        MaxOccursContext ctx = column.getMaxOccursContext();
        if (ctx != null) {
            return ctx.toString();
        }
        else {
            return "-";
        }
    }

}
