package org.talend.transform.dsql.editor.common.paramexprs;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TreeItem;
import org.talend.transform.dsql.editor.common.tree.AbstractTreeErrorRenderer;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotations;

/**
 * Simple class to render the errors of DSQL Params Exprs in a tree.
 * 
 * 
 */
public class ParamExprTreeErrorRenderer extends AbstractTreeErrorRenderer {

    private DsqlParamExprEditorApi paramExprEditor;

    public ParamExprTreeErrorRenderer(DsqlParamExprEditorApi paramExprEditor) {
        this.paramExprEditor = paramExprEditor;
    }

    /**
     * Registers a paint listener on the tree that draws the errors of the items.
     * 
     * @param viewer the tree viewer.
     */
    public void setup(TreeViewer viewer) {
        // The listener runs for every painted item, so a null data object or an editor without map
        // services just draws nothing.
        viewer.getTree().addListener(SWT.PaintItem, e -> {
            TreeItem treeItem = (TreeItem) e.item;
            DSQLParamExprDefinition paramExprDef = (DSQLParamExprDefinition) treeItem.getData();
            if ((paramExprDef != null) && hasError(paramExprDef)) {
                    drawError(e, DsqlExprAnnotations.DSQL_EXPR_ERROR);
            }
        });
    }

    /**
     * Determines if the specified paramExpr has an error.
     * 
     * @param paramExprDef the parameterized expression of the tree item.
     * @return true if the parameterized expression has errors.
     */
    protected boolean hasError(DSQLParamExprDefinition paramExprDef) {
        // Without map services there is nothing to look errors up in, so every item is treated as
        // error-free.
        if (paramExprEditor.hasDsqlMapServices()) {
            return paramExprEditor.getDsqlParameterizedExpressions().hasParamExprErrors(paramExprDef.getName());
        } else {
            return false;
        }
    }

    /*
    * (non-Javadoc)
    * 
    * @see
    * org.talend.transform.dsql.editor.common.tree.AbstractTreeErrorRenderer
    * #getErrorColor(java.lang.String)
    */
    @Override
    protected Color getErrorColor(String type) {
        // The color comes from the editor's annotation settings, so the marker matches the
        // annotation type passed to drawError.
        return paramExprEditor.getDsqlParamExprAnnotations().getAnnotationColor(type);
    }
}
