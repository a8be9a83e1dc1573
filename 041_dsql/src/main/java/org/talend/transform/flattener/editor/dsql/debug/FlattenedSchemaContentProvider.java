/*
 * Content provider for a JFace structured viewer whose input is a flattened schema model.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.talend.transform.flattener.schema.FlattenedSchemaModel;

/**
 * The columns of a flattened schema model, one row each.
 */
public class FlattenedSchemaContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        // instanceof is false for null, so a null or foreign input gives an empty table.
        return inputElement instanceof FlattenedSchemaModel ? ((FlattenedSchemaModel) inputElement).getColumns().toArray()
                : new Object[0];
    }
}
