/*
 * Fills a viewer cell with the source original path of the Column element in that row; each
 * element is cast to Column.
 */
package org.talend.transform.flattener.editor.dsql.debug;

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
