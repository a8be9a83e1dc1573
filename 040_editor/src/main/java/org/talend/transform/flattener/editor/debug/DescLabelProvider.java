/*
 * Puts a column's documentation text, from getDoc, into a table cell. The viewer's elements must
 * be Column objects.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.talend.transform.flattener.schema.Column;

public class DescLabelProvider extends CellLabelProvider {

    @Override
    public void update(ViewerCell cell) {
        Column column = (Column)cell.getElement();
        cell.setText(column.getDoc());
    }

}
