/*
 * Makes a table column's operation editable through a read-only combo box. The combo lists the
 * field's compatible operation names. Values move between the editor and the field as indexes into
 * that list. A real change is written to the field, then the field is selected by name in the
 * provider's fields and the provider is notified.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.talend.transform.components.spark.common.model.fields.Field;
import org.talend.transform.signature.fields.Operation;

public class FieldsOperationEditingSupport extends EditingSupport {

	IFieldsProvider fieldsProv;

	public FieldsOperationEditingSupport(ColumnViewer viewer, IFieldsProvider pFieldsProv) {
		super(viewer);
		this.fieldsProv = pFieldsProv;
	}

	@Override
	protected boolean canEdit(Object element) {
			return true;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		Field field = (Field) element;
		String[] operations = field.getCompatibleOperations();
		// Cast to TableViewer, so this support works only on a table-based viewer.
		return new ComboBoxCellEditor(((TableViewer) getViewer()).getTable(), operations,
				SWT.READ_ONLY);
	}

	@Override
	protected Object getValue(Object element) {
		Field field = (Field) element;
		String[] operations = field.getCompatibleOperations();
		// Gives -1 when the current operation's name is not in the compatible list, and the combo
		// then shows no selection.
		return Arrays.asList(operations).indexOf(field.getOperation().getName());
	}

	@Override
	protected void setValue(Object element, Object value) {
		Field field = (Field) element;
		String[] operations = field.getCompatibleOperations();
		// ComboBoxCellEditor reports -1 when nothing is selected; that case leaves the field
		// untouched.
		if ((int) value < 0) {
			return;
		}
		Operation operation = Operation.fromString(operations[(int) value]);

		// Skips selection and notification when the same operation is chosen again.
		if (!field.getOperation().equals(operation)) {
			field.setOperation(operation);
			fieldsProv.getFields().select(field.getFieldName());
			fieldsProv.updated(field);
		}
	}
}
