/*
 * Lets a JFace table edit a Field row through a CobolSignatureTableDialog, which supplies the
 * viewer, the shared Fields selection and the validate callback. The viewer asks canModify first,
 * then getValue to fill the cell editor, then modify to store the edit. modify writes the new
 * value either into the Field itself or into the shared selection. It then reports the change
 * through validate and redraws the whole table.
 */
package org.talend.transform.components.spark.thconvertfile.dialogs;

import java.util.Arrays;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Item;
import org.talend.transform.components.spark.thconvertfile.fields.Field;
import org.talend.transform.signature.fields.Operation;

/**
 *
 * This class is used to modify the different field in the table. Columns for which canModify returns false cannot
 * be modified.
 *
 */

public class FieldCellModifier implements ICellModifier {
    private Viewer viewer;

    private CobolSignatureTableDialog cstd;

    public FieldCellModifier(CobolSignatureTableDialog cstd) {
        viewer = cstd.getTableViewer();
        this.cstd = cstd;
    }

    /**
     * Field Name, Length, Start and Type are always locked, and Value is decided per row. Any
     * other property name, including Operation and Enable, is editable.
     */
    public boolean canModify(Object element, String property) {
        if ("Field Name".equals(property)) {
            return false;
        }
        if ("Length".equals(property)) {
            return false;
        }
        if ("Start".equals(property)) {
            return false;
        }
        if ("Type".equals(property)) {
            return false;
        }
        if ("Value".equals(property)) {
            return isValueModifiable(element);
        }
        return true;
    }

    /**
     * Locks the Value cell while the row's operation is one of the three listed checks. It expects
     * getExpression to be non-null.
     */
    private boolean isValueModifiable(Object element) {
        Field field = (Field) element;
        if (field.getExpression().equals(Operation.ISALLDIGITS)
                || field.getExpression().equals(Operation.ISALLNONDIGITS)
                || field.getExpression().equals(Operation.ISVALID))
            return false;
        return true;

    }

    /**
     * Operation yields the position of the current operation in Operation.values() order, or -1 if
     * it is absent. Enable yields whether the shared selection contains the field. Any other
     * property yields null.
     */
    public Object getValue(Object element, String property) {
        Field field = (Field) element;
        if ("Operation".equals(property)) {
            return Arrays.asList(Operation.values()).indexOf(field.getExpression());
        } else if ("Value".equals(property)) {
            return field.getValue();
        } else if ("Enable".equals(property)) {
            return cstd.getFields().isSelected(field);
        }

        return null;
    }

    public void modify(Object element, String property, Object value) {
        // The viewer may pass the table Item rather than the row object, so it is unwrapped to the
        // Field held in its data.
        if (element instanceof Item)
            element = ((Item) element).getData();

        Field field = (Field) element;
        // Stays 0, which equals FIELD_OPERATION, for any property other than Value or Enable, and
        // validate is still called with it.
        int type = 0;
        if ("Value".equals(property)) {
            field.setValue((String) value);
            type = IUpdateSignatureListener.FIELD_VALUE;
        } else if ("Enable".equals(property)) {
            boolean isUse = (Boolean) value;
            if (isUse) {
                // Selection is changed by field name, while getValue and the label provider query
                // it with the Field object.
                cstd.getFields().select(field.getFieldName());
            } else {
                cstd.getFields().unselect(field.getFieldName());
            }
            type = IUpdateSignatureListener.FIELD_IS_USE;
        }
        cstd.validate(field, type);
        viewer.refresh();
    }

}
