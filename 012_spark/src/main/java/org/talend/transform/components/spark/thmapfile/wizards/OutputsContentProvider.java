package org.talend.transform.components.spark.thmapfile.wizards;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Rows of the output table: one per output element and its folder, from the list of
 * OutputNodeFolder the table is given; no input gives no rows.
 */
public class OutputsContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof List) {
            return ((List<?>) inputElement).toArray();
        }
        return new Object[0];
    }
}
