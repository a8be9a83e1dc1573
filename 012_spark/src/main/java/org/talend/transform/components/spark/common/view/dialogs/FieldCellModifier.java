/*
 * Handles cell editing for the dialog's table through JFace's property-based cell modifier
 * protocol, keyed by the dialog's column names. Enable toggles selection in the shared Fields
 * model, and Value edits set the field's value and may select it. Each change then goes to the
 * dialog's validate and the whole table is refreshed.
 */
package org.talend.transform.components.spark.common.view.dialogs;

import java.util.Arrays;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Item;
import org.talend.transform.components.spark.common.model.fields.Field;
import org.talend.transform.signature.fields.Operation;

public class FieldCellModifier implements ICellModifier {

    private Viewer viewer;

    private CobolSignatureTableDialog cstd;

    public FieldCellModifier(CobolSignatureTableDialog cstd) {
        // Needs the dialog's table viewer to exist already, so the modifier must be created after
        // createDialogArea has made it.
        this.viewer = cstd.getTableViewer();
        this.cstd = cstd;
    }

    @Override
    public boolean canModify(Object element, String property) {
        // Name, type, start and length are read-only; Value depends on the operation, and any
        // other property, such as Enable, can be edited.
        if (CobolSignatureTableDialog.FIELD_NAME.equals(property)) {
            return false;
        }
        if (CobolSignatureTableDialog.FIELD_LENGTH.equals(property)) {
            return false;
        }
        if (CobolSignatureTableDialog.FIELD_START.equals(property)) {
            return false;
        }
        if (CobolSignatureTableDialog.FIELD_TYPE.equals(property)) {
            return false;
        }
        if (CobolSignatureTableDialog.FIELD_VALUE.equals(property)) {
            return isValueModifiable(element);
        }
        return true;
    }

    private boolean isValueModifiable(Object element) {
        Field field = (Field) element;
        // Only the all-digits, all-non-digits and valid operations make the Value cell read-only,
        // the same three for which validateField clears the value.
        if (!field.getOperation().equals(Operation.ISALLDIGITS) && !field.getOperation().equals(Operation.ISALLNONDIGITS)
                && !field.getOperation().equals(Operation.ISVALID)) {
            return true;
        }
        return false;
    }

    @Override
    public Object getValue(Object element, String property) {
        Field field = (Field) element;
        if (CobolSignatureTableDialog.FIELD_OPERATION.equals(property)) {
            // The combo editor for this property works by index, so the operation is returned as
            // its position in Operation.values().
            return Arrays.asList(Operation.values()).indexOf(field.getOperation());
        }
        if (CobolSignatureTableDialog.FIELD_VALUE.equals(property)) {
            return field.getValue();
        }
        if (CobolSignatureTableDialog.FIELD_IS_USE.equals(property)) {
            // The checkbox editor expects a Boolean, taken from the selection state in the shared
            // model and not from the field itself.
            return cstd.getFields().isSelected(field);
        }
        return null;
    }

    @Override
    public void modify(Object element, String property, Object value) {

        // JFace passes the table item instead of the row object here, so the field is taken from
        // the item's data.
        if (element instanceof Item) {
            element = ((Item) element).getData();
        }
        Field field = (Field) element;
        int type = 0;
        if (CobolSignatureTableDialog.FIELD_VALUE.equals(property)) {
            field.setValue((String) value);
            // Typing a non-empty value also selects the field, so an edited condition is included
            // without ticking Enable; clearing the value leaves the selection unchanged.
            if (value != null && ((String) value).length() > 0) {
                cstd.getFields().select(field.getFieldName());
            }
            // Tag 1 marks a value edit, 2 an enable change and 0 anything else; the tag is passed
            // on to validate.
            type = 1;
        } else if (CobolSignatureTableDialog.FIELD_IS_USE.equals(property)) {
            boolean isUse = ((Boolean) value).booleanValue();
            if (isUse) {
                cstd.getFields().select(field.getFieldName());
            } else {
                cstd.getFields().unselect(field.getFieldName());
            }
            type = 2;
        }
        cstd.validate(field, type);

        // A full refresh is done because one edit can change the selection shown in other cells
        // and the read-only state of Value.
        viewer.refresh();
    }

}
