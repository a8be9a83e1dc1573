package org.talend.transform.components.spark.thconvertfile.dialogs;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Fill each column of one row. See {@link FieldLabelProvider} for more information.
 */
public class ColumnLabelProviderAdapter extends ColumnLabelProvider {

    /**
     * Label provider the text, image and colors of each column are taken from.
     */
    private FieldLabelProvider fieldsLabelProvider;

    /**
     * Which column this {@link ColumnLabelProviderAdapter} will set the data.<br/>
     */
    private int index;

    /**
     * This is the adapter to make the link between a single column and the {@link FieldLabelProvider} which can
     * apply the value on the concerned cell.
     * 
     * @param fieldsLabelProvider
     * @param idx
     */
    public ColumnLabelProviderAdapter(FieldLabelProvider fieldsLabelProvider, int idx) {
        // idx has to be this column's position in the table. createTableViewerColumn passes the
        // same index it uses to create the column.
        this.fieldsLabelProvider = fieldsLabelProvider;
        this.index = idx;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element) {
        // Text and image depend on the column index.
        return fieldsLabelProvider.getColumnText(element, index);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getImage(java.lang.Object)
     */
    @Override
    public Image getImage(Object element) {
        return fieldsLabelProvider.getColumnImage(element, index);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getBackground(java.lang.Object)
     */
    @Override
    public Color getBackground(Object element) {
        // Background and foreground depend only on the row, so every column of a row gets the same
        // colors.
        return fieldsLabelProvider.getBackground(element);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getForeground(java.lang.Object)
     */
    @Override
    public Color getForeground(Object element) {
        return fieldsLabelProvider.getForeground(element);
    }
}
