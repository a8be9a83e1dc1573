package org.talend.transform.dsql.editor.common.paramexprs;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.talend.transform.dsql.map.model.DSQLMap;

/**
 * The list of the parameterized expression editor: the input is the DSQL map, the elements its
 * parameterized expression definitions, in the map's order; a definition has no children.
 */
public class DsqlParamExprTreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof DSQLMap && ((DSQLMap) inputElement).hasParameterizedExprDefinitions()) {
            return ((DSQLMap) inputElement).getParameterizedExprDefinitions().toArray();
        }
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }
}
