/*
 * Edits a row's operation through a read-only combo box listing only the operations compatible
 * with that field. The combo works with indexes into getCompatibleOperations. getValue turns the
 * current operation into an index, and setValue turns the chosen index back into an Operation. It
 * then notifies the listener and redraws the row.
 */
package org.talend.transform.components.spark.thconvertfile.dialogs;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.talend.transform.components.spark.thconvertfile.fields.Field;
import org.talend.transform.signature.fields.Operation;

public class OperationEditingSupport extends EditingSupport {

    private IUpdateSignatureListener updateSignatureListener;

    public OperationEditingSupport(ColumnViewer viewer, IUpdateSignatureListener updateSignatureListener) {
        super(viewer);
        this.updateSignatureListener = updateSignatureListener;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        Field field = (Field) element;
        String[] operations = field.getCompatibleOperations();
        return new ComboBoxCellEditor(((TableViewer) getViewer()).getTable(), operations,
                SWT.READ_ONLY);
    }

    @Override
    protected Object getValue(Object element) {
        Field field = (Field) element;
        String[] operations = field.getCompatibleOperations();
        // Matches by operation name. It yields -1 when the current operation is not in the
        // compatible list, so the combo opens with nothing selected.
        return Arrays.asList(operations).indexOf(field.getExpression().getName());
    }

    @Override
    protected void setValue(Object element, Object newValue) {
        Field field = (Field) element;
        int value = (Integer) newValue;
        // The combo reports -1 when nothing was chosen, and the field is then left unchanged.
        if (value < 0) {
            return;
        }
        // The index is read against a fresh call to getCompatibleOperations, so it depends on that
        // list keeping the same order as when the editor was built.
        String[] operations = field.getCompatibleOperations();
        Operation expression = Operation.fromString(operations[value]);
        field.setExpression(expression);
        updateSignatureListener.validate(field, IUpdateSignatureListener.FIELD_OPERATION);
        getViewer().update(element, null);
    }

}
