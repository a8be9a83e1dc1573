/*
 * Puts the name of a column's type into a cell. The element must be a Column and its type must not
 * be null.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.talend.transform.flattener.schema.Column;

public class ColumnTypeLabelProvider extends CellLabelProvider {

    @Override
    public void update(ViewerCell cell) {
        Column column = (Column)cell.getElement();
        cell.setText(column.getType().getName());
    }

}
