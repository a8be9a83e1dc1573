/*
 * Turns a single label provider that works with column indexes into one column label provider per
 * table column. Each adapter keeps a fixed index and asks the shared provider for that column's
 * text and image, while background, foreground and font are set per row and do not depend on the
 * index.
 */
package org.talend.transform.components.spark.common.view.dialogs;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class ColumnLabelProviderAdapter extends ColumnLabelProvider {

    private FieldLabelProvider fieldsLabelProvider;

    private int index;

    public ColumnLabelProviderAdapter(FieldLabelProvider fieldsLabelProvider, int idx) {
        this.fieldsLabelProvider = fieldsLabelProvider;
        this.index = idx;
    }

    @Override
    public String getText(Object element) {
        // The stored index picks the cell text, so it must match the column position the adapter
        // was created for.
        return this.fieldsLabelProvider.getColumnText(element, index);
    }

    @Override
    public Image getImage(Object element) {
        return fieldsLabelProvider.getColumnImage(element, index);
    }

    @Override
    public Color getBackground(Object element) {
        // Colors and font take only the element, so every cell in a row looks the same.
        return fieldsLabelProvider.getBackground(element);
    }

    @Override
    public Color getForeground(Object element) {
        return fieldsLabelProvider.getForeground(element);
    }

    @Override
    public Font getFont(Object element) {
        return fieldsLabelProvider.getFont(element);
    }

}
