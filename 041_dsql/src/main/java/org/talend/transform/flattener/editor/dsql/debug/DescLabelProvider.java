/*
 * Fills a viewer cell with the doc text of the Column it shows; every element must be a Column, or
 * the cast fails.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.talend.transform.flattener.schema.Column;

public class DescLabelProvider extends CellLabelProvider {

    @Override
    public void update(final ViewerCell cell) {
        final Column column = (Column) cell.getElement();
        cell.setText(column.getDoc());
    }

}
