/*
 * Feeds a JFace tree viewer with two levels: categories at the root and their functions as leaves.
 * Downward navigation reads the category objects themselves, while the viewer input kept by
 * inputChanged is needed only to walk back from a function to its category.
 */
package org.talend.transform.dsql.map.editor.view.functions;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;

/**
 * Tree of the functions view: the categories of a DsqlCategoriesAndFunctions input, each with its
 * functions.
 */
public class DsqlFunctionsContentProvider implements ITreeContentProvider {

    private DsqlCategoriesAndFunctions input;

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Any other input, including null, clears the field, so getParent then answers null for
        // every element until a DsqlCategoriesAndFunctions input arrives.
        this.input = newInput instanceof DsqlCategoriesAndFunctions ? (DsqlCategoriesAndFunctions) newInput : null;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof DsqlCategoriesAndFunctions) {
            return ((DsqlCategoriesAndFunctions) inputElement).getCategoriesAsArray();
        }
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof DsqlFuncCategory) {
            return ((DsqlFuncCategory) parentElement).getFunctionsAsArray();
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        // Categories and unknown elements get null as roots; a function's parent comes from the
        // current input, so it depends on inputChanged having run first.
        if (input != null && element instanceof ExprLangFunction) {
            return input.getCategory((ExprLangFunction) element);
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // A category with no functions shows no expand arrow, even though getChildren would return
        // an empty array for it.
        return element instanceof DsqlFuncCategory && ((DsqlFuncCategory) element).hasFunctions();
    }
}
