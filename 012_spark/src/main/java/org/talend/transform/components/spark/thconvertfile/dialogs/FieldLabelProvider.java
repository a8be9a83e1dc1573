/*
 * Supplies the text, checkbox image and foreground colour for each Field row of the signature
 * table. Every value it shows is read live from the Field or from the shared Fields selection, so
 * nothing is cached between calls. A selected row shows a "checked" image in column 0, and an
 * unselected row is drawn in a different system colour.
 */
package org.talend.transform.components.spark.thconvertfile.dialogs;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.components.spark.Activator;
import org.talend.transform.components.spark.thconvertfile.fields.Field;
import org.talend.transform.components.spark.thconvertfile.fields.Fields;

/**
 *
 * This class is used to provide the image on the dialog table An alternative color is provided if the field has not been checked.
 *
 */


public class FieldLabelProvider implements ITableLabelProvider, IColorProvider {

    /**
     * The selection set shared with the dialog, used to decide the image and the colour.
     */
    private Fields fields;

    public FieldLabelProvider(Fields fields) {
        this.fields = fields;
    }

    /**
     * Listener registration is ignored, so this provider never reports label changes by itself.
     */
    @Override
    public void addListener(ILabelProviderListener listener) {

    }

    @Override
    public void dispose() {

    }

    /**
     * Reports that no property affects labels, so a redraw depends on the viewer refreshing the
     * whole element.
     */
    @Override
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {

    }

    @Override
    public Color getBackground(Object element) {
        return null;
    }

    @Override
    public Color getForeground(Object element) {
        // An unselected row gets a fixed system colour. A selected row returns null and keeps the
        // default colour.
        Field field = (Field) element;
        if (!fields.isSelected(field))
            return Display.getDefault().getSystemColor(34);

        return null;
    }

    /**
     * Gets the image. If it has been selected, the first column will become checked.
     *
     * @param element The element
     *
     * @param columnIndex the column index
     *
     * @return the image
     */
    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        Field field = (Field) element;
        // Only column 0 carries an image, taken from the plugin image registry under the key
        // "checked" or "unchecked".
        switch (columnIndex) {
        case 0:

            if (fields.isSelected(field))
                return Activator.getDefault().getImageRegistry().get("checked");
            else
                return Activator.getDefault().getImageRegistry().get("unchecked");

        default:
            return null;
        }
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        Field field = (Field) element;
        // Column order: 0 shows only the checkbox image, then name, type, operation name, value,
        // start and length. Column 3 needs a non-null expression.
        switch (columnIndex) {
        case 0:

            return null;
        case 1:
            return field.getFieldName();
        case 2:
            return field.getType();
        case 3:
            return field.getExpression().getName();
        case 4:
            return field.getValue();
        case 5:
            return field.getStart();
        case 6:
            return field.getLength();
        default:
            return null;
        }
    }

}
