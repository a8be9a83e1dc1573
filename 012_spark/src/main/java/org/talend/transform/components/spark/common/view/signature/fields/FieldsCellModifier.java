/*
 * Connects JFace table editing to Field objects and to the selection set held by an
 * IFieldsProvider. canModify decides which columns are editable, and getValue turns a field into
 * the value each cell editor expects. modify writes edits back, selects or unselects the field by
 * name, and then notifies the provider through updated.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

import java.util.Arrays;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.Item;
import org.talend.transform.components.spark.common.model.fields.Field;
import org.talend.transform.signature.fields.Operation;

/**
 * Implement a cell modifier for editing values and Enable/disable propositions
 */
public class FieldsCellModifier implements ICellModifier {

    private IFieldsProvider fieldsProvider;

    public FieldsCellModifier(IFieldsProvider pFieldsProv) {
        fieldsProvider = pFieldsProv;
    }

    @Override
    public boolean canModify(Object element, String property) {

        // Enable and Operation are always editable; Value is editable only when the field reports
        // isEditableValue.
        if ("Enable".equals(property)
                || "Operation".equals(property)
                || ("Value".equals(property) && ((Field) element).isEditableValue())) {
            return true;
        }

        return false;
    }

    @Override
    public Object getValue(Object element, String property) {
        Field field = (Field) element;

        if (FieldsColumns.OPERATION_COL.getProperty().equals(property)) {
            // Returns the operation's position in Operation.values() instead of the enum itself;
            // an operation not found there, such as null, gives -1.
            return Arrays.asList(Operation.values()).indexOf(field.getOperation());
        } else if (FieldsColumns.VALUE_COL.getProperty().equals(property)) {
            return field.getValue();
        } else if (FieldsColumns.ENABLE_COL.getProperty().equals(property)) {
            // The Boolean comes from the provider's selection state, not from the field.
            return fieldsProvider.getFields().isSelected(field);
        } else {
            return null;
        }
    }

    @Override
    public void modify(Object element, String property, Object value) {

        // The element may be the table item; the field is its data
        if (element instanceof Item) {
            element = ((Item) element).getData();
        }
        Field field = (Field) element;
        if (FieldsColumns.VALUE_COL.getProperty().equals(property)) {
            // The value is stored before the selection check, and the cast accepts only a String
            // or null.
            field.setValue((String) value);
            // make sure the field is selected to true if it had an input
            boolean isValidEditableValue = field.isEditableValue() && value != null && !((String) value).isEmpty();
            // Typing "abc" into an editable field selects it, but clearing it to "" keeps the
            // empty value and leaves the selection unchanged.
            if (isValidEditableValue) {
                fieldsProvider.getFields().select(field.getFieldName());
            }
        } else if (FieldsColumns.ENABLE_COL.getProperty().equals(property)) {
            // The cast expects the Enable editor to yield a Boolean: true selects the field by
            // name and false unselects it.
            if ((Boolean) value) {
                fieldsProvider.getFields().select(field.getFieldName());
            } else {
                fieldsProvider.getFields().unselect(field.getFieldName());
            }
        }
        // Runs for every property, including ones that changed nothing, so the provider hears
        // about each edit.
        fieldsProvider.updated(field);
    }
}
