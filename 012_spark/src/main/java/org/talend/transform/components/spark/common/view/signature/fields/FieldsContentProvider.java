package org.talend.transform.components.spark.common.view.signature.fields;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.talend.transform.components.spark.common.model.fields.Fields;

/**
 * Rows of a fields table: the fields of the Fields it is given, selected or not; no input gives
 * no rows.
 */
public class FieldsContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof Fields) {
            return ((Fields) inputElement).getFields().toArray();
        }
        return new Object[0];
    }
}
