/*
 * Labels the tree of parameterized expression definitions. Each definition shows its name and a
 * shared icon, while any other element gets null text and no image. Tooltips report errors only
 * when the editor has map services and the error store holds errors for the definition's name. In
 * that case the tooltip text is the combined error message and the tooltip image is the error
 * icon. Both tooltip methods make the same check, so the text and the image agree on which rows
 * show errors.
 */
package org.talend.transform.dsql.editor.common.paramexprs;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;
import org.talend.transform.dsql.editor.common.DsqlEditorCommonActivator;
import org.talend.transform.dsql.editor.common.DsqlEditorCommonImages;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;

/**
 * Default implementation of a {@link ILabelProvider} for a TreeViewer of Parameterized Expressions list 
 */
public class DsqlParamExprTreeLabelProvider extends StyledCellLabelProvider implements ILabelProvider {
	
	/**
	 * Gives access to the map services and to the error store, keyed by name, that the tooltips
	 * consult.
	 */
	private DsqlParamExprEditorApi paramExprEditor;

    public DsqlParamExprTreeLabelProvider(DsqlParamExprEditorApi paramExprEditor) {
		this.paramExprEditor = paramExprEditor;
	}

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
        // Text and image come from the ILabelProvider methods below, so tree cells and plain-label
        // callers show the same values; the superclass update still runs afterwards.
        cell.setText(getText(element));
        cell.setImage(getImage(element));
        super.update(cell);
		
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof DSQLParamExprDefinition) {
			return DsqlEditorCommonActivator.getImage(DsqlEditorCommonImages.PARAMETERIZED_EXPR_KEY);
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof DSQLParamExprDefinition) {
			return ((DSQLParamExprDefinition) element).getName();
		}
		return null;
	}

    @Override
    public String getToolTipText(Object element) {
        // Errors are looked up by definition name, so two definitions sharing a name would share
        // one error entry.
        if (element instanceof DSQLParamExprDefinition )
        {
        	DSQLParamExprDefinition paramExprDef = (DSQLParamExprDefinition)element;
            // The && short-circuits, so the expressions store is not read when no map services are
            // attached.
            if ( paramExprEditor.hasDsqlMapServices() &&
                    paramExprEditor.getDsqlParameterizedExpressions().hasParamExprErrors(paramExprDef.getName()) )
            {
                return paramExprEditor.getDsqlParameterizedExpressions().getParamExprErrors(paramExprDef.getName()).getAllErrors();
            }
        }
        return null;
    }

    @Override
    public Image getToolTipImage(Object element) 
    {
        if ( element instanceof DSQLParamExprDefinition )
        {
        	DSQLParamExprDefinition paramExprDef = (DSQLParamExprDefinition)element;
            if ( paramExprEditor.hasDsqlMapServices() &&
                    paramExprEditor.getDsqlParameterizedExpressions().hasParamExprErrors(paramExprDef.getName()) )
                return DsqlEditorCommonActivator.getImage(DsqlEditorCommonImages.ERROR_1_KEY);
        }
        return null;
    }


}
