/*
 * Edits the Operation column with a read-only combo that lists only the operations compatible with
 * each row's field, rebuilt for every edit. The combo index is turned back into an Operation
 * through that same list; the field is updated, the listener validates it, and only that row is
 * redrawn.
 */
package org.talend.transform.components.spark.common.view.dialogs;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.talend.transform.components.spark.common.control.IUpdateSignatureListener;
import org.talend.transform.components.spark.common.model.fields.Field;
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
        // The compatible list is read again in getValue and setValue, and the index stays correct
        // only if this list keeps the same order across calls.
        String[] operations = field.getCompatibleOperations();
        return new ComboBoxCellEditor(((TableViewer) getViewer()).getTable(), operations, SWT.READ_ONLY);
    }

    @Override
    protected Object getValue(Object element) {
        Field field = (Field) element;
        String[] operations = field.getCompatibleOperations();
        // Matches by operation name within the compatible list; if the current operation is not in
        // it, the index is -1 and the combo starts with nothing selected.
        return Arrays.asList(operations).indexOf(field.getOperation().getName());
    }

    @Override
    protected void setValue(Object element, Object newValue) {
        Field field = (Field) element;
        int value = (Integer) newValue;
        // The combo reports -1 when nothing was chosen, and then the field is left unchanged.
        if (value < 0) {
            return;
        }
        String[] operations = field.getCompatibleOperations();
        // For example, with compatible operations of a matches entry followed by an equals entry,
        // index 1 gives the equals operation.
        Operation operation = Operation.fromString(operations[value]);
        field.setOperation(operation);
        // Tag 0 marks an operation change for the listener, which re-runs validation of all
        // selected fields.
        updateSignatureListener.validate(field, 0);
        // Only this row is updated, which is enough to show its new operation text.
        getViewer().update(element, null);
    }
}
