/*
 * Builds the context menu of the parameterized-expression content viewer. fillPopupMenu adds the
 * indent action only when there is a current definition and the expression store holds content for
 * its name. In every other case the menu is left empty.
 */
package org.talend.transform.dsql.editor.common.paramexprs;

import org.eclipse.jface.action.IMenuManager;
import org.talend.transform.dsql.editor.common.paramexprs.action.IndentParamExprContentAction;
import org.talend.transform.dsql.viewer.menu.AbstractDocViewerPopupMenu;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;

public class DsqlParamExprEditorPopupMenu extends AbstractDocViewerPopupMenu {
    
    private DsqlParamExprEditorApi paramExprEditor;

    
    public DsqlParamExprEditorPopupMenu(DsqlParamExprEditorApi paramExprEditor) {
        this.paramExprEditor = paramExprEditor;
    }
    
    
    @Override
    protected void fillPopupMenu(IMenuManager menuManager) {
        
        DSQLParamExprDefinition paramExprDef = this.paramExprEditor.getCurrentParamExprDef();
        // Without a current definition there is no name to look up, so nothing is added.
        if( paramExprDef==null ) {
            return;
        }
        
        // An expression with no content gets no indent entry. For example, a just-created empty
        // expression shows no menu item.
        if( this.paramExprEditor.getDsqlParameterizedExpressions().hasParamExprContent(paramExprDef.getName()) ) {
            menuManager.add(new IndentParamExprContentAction(this.paramExprEditor));
        }
    }

}
