/*
 * Fills a viewer cell with the name of the type of the Column it shows.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.talend.transform.flattener.schema.Column;

public class ColumnTypeLabelProvider extends CellLabelProvider {

    @Override
    public void update(final ViewerCell cell) {
        final Column column = (Column) cell.getElement();
        // The column's type must be set, since it is dereferenced without a check.
        cell.setText(column.getType().getName());
    }

}
