/*
 * Lets the sub folder cell of the multiple output table be edited. Only that column accepts edits,
 * and its value is read from and written back to the row's OutputNodeFolder. Each write refreshes
 * the viewer and reruns the page validation, so error messages follow every edit.
 */
package org.talend.transform.components.spark.thmapfile.wizards;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Item;
import org.talend.transform.components.spark.common.view.wizard.IConfigValidator;
import org.talend.transform.components.spark.thmapfile.OutputNodeFolder;

public class FolderCellModifier implements ICellModifier {

    private Viewer viewer;
    private IConfigValidator configValidator;

    public FolderCellModifier(Viewer viewer, IConfigValidator configValidator) {
        this.viewer = viewer;
        this.configValidator = configValidator;
    }

    @Override
    public boolean canModify(Object element, String property) {
        // only output sub folder property is editable
        if (MultipleOutputPage.Column.OUTPUT_SUBFOLDER.isItsProperty(property)) {
            return true;
        }
        return false;
    }

    @Override
    public Object getValue(Object element, String property) {
        final OutputNodeFolder dOutput = (OutputNodeFolder) element;
        if (MultipleOutputPage.Column.OUTPUT_SUBFOLDER.isItsProperty(property)) {
            return dOutput.getFolderName();
        } else {
            return null;
        }
    }

    @Override
    public void modify(Object element, String property, Object value) {
        // JFace can hand over the table Item rather than the row object, so the row data is taken
        // from the Item before the cast.
        if (element instanceof Item) {
            element = ((Item) element).getData();
        }
        final OutputNodeFolder dOutput = (OutputNodeFolder) element;
        if (MultipleOutputPage.Column.OUTPUT_SUBFOLDER.isItsProperty(property)) {
            // The typed text is trimmed, so "  a " is stored as "a". A blank entry becomes an
            // empty name, which the validation then reports.
            String name = ((String) value).trim();
            dOutput.setOutputFolderName(name);
        }
        viewer.refresh();
        // update the data validation
        configValidator.validate();
    }

}
