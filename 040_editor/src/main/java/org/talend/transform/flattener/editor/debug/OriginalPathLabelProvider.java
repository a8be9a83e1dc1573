/*
 * Cell label provider that shows each column's source original path as the cell text.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.talend.transform.flattener.schema.Column;

public class OriginalPathLabelProvider extends CellLabelProvider {

    @Override
    public void update(ViewerCell cell) {
        Column column = (Column) cell.getElement();
        cell.setText(column.getSourceOriginalPath());
    }
}
