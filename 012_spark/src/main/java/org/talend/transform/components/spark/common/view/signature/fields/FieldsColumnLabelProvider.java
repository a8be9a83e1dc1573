/*
 * Renders each table cell of a Field row according to the column it was built for. The
 * FieldsColumns value picks which Field attribute becomes the cell text, and only the enable
 * column gets a checked or unchecked image. Selection state and per-field value counts come from
 * the IFieldsProvider. A field that is selected is drawn in a bold system font in every column.
 * That font is cached, recreated once disposed and released in dispose.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

import com.valtano.transform.struct.ElemNode;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.components.spark.Activator;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.fields.Field;

public class FieldsColumnLabelProvider extends StyledCellLabelProvider {

    private IFieldsProvider fieldsProvider;
    private FieldsColumns fieldsColumns;
    private Font boldFont = null;

    public FieldsColumnLabelProvider(IFieldsProvider fieldsProvider, FieldsColumns pFieldsColumns) {
        super();
        this.fieldsProvider = fieldsProvider;
        this.fieldsColumns = pFieldsColumns;
    }

    @Override
    public void update(ViewerCell cell) {
        Object element = cell.getElement();
        cell.setText(getColumnText(element));
        cell.setFont(getFont(element));
        cell.setImage(getColumnImage(element));
    }

    protected Image getColumnImage(Object element) {
        if (element instanceof Field) {
            Field field = (Field) element;
            // Only ENABLE_COL yields an image, and its registry key follows the provider's
            // selection state for this field.
            switch (fieldsColumns) {
            case ENABLE_COL:
                if (fieldsProvider.getFields().isSelected(field)) {
                return Activator.getDefault().getImageRegistry().get("checked");
                } else {
                    return Activator.getDefault().getImageRegistry().get("unchecked");
                }
            default: // NOP
            }
        }
        return null;
    }

    protected String getColumnText(Object element) {
        if (element instanceof Field) {
            Field field = (Field) element;
            switch (fieldsColumns) {
            case NAME_COL:
                return field.getFieldName();
            case OPERATION_COL:
                return field.getOperation().getName();
            case VALUE_COL:
                // The value cell stays empty when the operation does not require a value, even if
                // the field holds one.
                if (field.getOperation().isValueRequired()) {
                    return field.getValue();
                }
                return null;
            case SAMPLE_COL:
                return getSampleColumnText(field);
            case OFFSET_COL:
                return field.getStartAsString();
            case LEN_COL:
                return field.getLengthAsString();
            case TYPE_COL:
                return field.getType();
            default: // NOP
            }
        }
        return null;
    }

    /**
     * Summarises how many distinct values the provider reports for the field's ElemNode rather
     * than showing them. For example, 3 entries give "3" followed by the multiple-values label, 1
     * gives the single-value label, and 0 gives the no-value label.
     */
    protected String getSampleColumnText(Field field) {
        String res = null;
        IValueFrequency[] vals = fieldsProvider.getValuesAndFrequencies((ElemNode) field.getElemNode());
        if (vals.length == 1) {
            res = Messages.FieldsColumnLabelProvider_oneVal_lbl;
        } else if (vals.length > 1) {
            res = new StringBuilder().append(vals.length).append(Messages.FieldsColumnLabelProvider_multipleVal_lbl)
                    .toString();
        } else {
            res = Messages.FieldsColumnLabelProvider_noVal_lbl;
        }
        return res;
    }

    private Font getOrCreateBoldFont() {
        // Checking isDisposed as well as null keeps a font disposed elsewhere from being handed to
        // a cell.
        if ((boldFont == null) || (boldFont.isDisposed())) {
            Display display = Display.getDefault();
            Font f = display.getSystemFont();
            // The bold font is derived from the current system font so that only its style
            // differs.
            FontDescriptor fd = FontDescriptor.createFrom(f).setStyle(SWT.BOLD);
            boldFont = fd.createFont(Display.getDefault());
        }
        return boldFont;
    }

    protected Font getFont(Object element) {
        if (element instanceof Field) {
            Field field = (Field) element;
            // Bold marks selection; unselected fields return null and so keep the viewer's default
            // font.
            if (fieldsProvider.getFields().isSelected(field)) {
                return getOrCreateBoldFont();
            }
        }
        return null;
    }

    @Override
    public void dispose() {
        // Setting the field to null after disposing lets a later getOrCreateBoldFont build a fresh
        // font instead of returning a dead one.
        if ((boldFont != null) && !boldFont.isDisposed()) {
            boldFont.dispose();
            boldFont = null;
        }
        super.dispose();
    }

}
