/*
 * Shows the ruler hover text for the parameterized-expression editor. getHoverInfo reads the
 * editor's expression store and the name of the current definition, then returns the error message
 * stored for the hovered line. It returns null when the store or name is missing, when the name
 * has no errors, or when that line has none.
 */
package org.talend.transform.dsql.editor.common.paramexprs;

import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParameterizedExpressions;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprErrors;

public class DsqlParamExprAnnotationHover implements IAnnotationHover {
    
    /**
     * Editor that supplies both the expression store and the current definition's name.
     */
    private DsqlParamExprEditorApi paramExprEditor;

    
    public DsqlParamExprAnnotationHover(DsqlParamExprEditorApi paramExprEditor) {
        this.paramExprEditor = paramExprEditor;
    }
    
    
    /**
     * Returns null, meaning no hover, unless every lookup succeeds. lineNumber goes to
     * ParamExprErrors unchanged, so both must use the same line numbering.
     */
    public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
        DsqlParameterizedExpressions paramExprs = this.paramExprEditor.getDsqlParameterizedExpressions();
        if( paramExprs != null ) {
            String paramExprName = this.paramExprEditor.getCurrentParamExprDef().getName();
            if( paramExprName != null && paramExprs.hasParamExprErrors(paramExprName) ) {
                
                ParamExprErrors paramExprErrors = paramExprs.getParamExprErrors(paramExprName);
                if( paramExprErrors.hasError(lineNumber) ) {
                    return paramExprErrors.getErrorMessage(lineNumber);
                }
            }
        }
        
        return null;
    }

}
