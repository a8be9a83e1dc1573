/*
 * Keeps the annotation model of the parameterized-expression script in step with the error store
 * of the linked map services. Setting the services to null removes every annotation, and while
 * they are null updateAnnotations does nothing. Otherwise updateAnnotations clears the model and
 * then adds one annotation for each error that the named expression's ParamExprErrors reports
 * through an AnnotationUpdater callback. The annotated text is the editor's current script.
 */
package org.talend.transform.dsql.editor.common.paramexprs;

import org.talend.maplang.el.parser.Range;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotations;
import org.talend.transform.dsql.map.services.annotations.AnnotationUpdater;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParameterizedExpressions;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprErrors;

public class DsqlParamExprAnnotations extends DsqlExprAnnotations {
    
    /**
     * Source of the error store. Null means unlinked, and then updates are skipped.
     */
    private DsqlMapServices dsqlMapEditor;
    
    private DsqlParamExprEditorApi paramExprEditor;

    
    public DsqlParamExprAnnotations(DsqlParamExprEditorApi paramExprEditor) {
        this.paramExprEditor = paramExprEditor;
    }

    
    /**
     * Passing null also clears the existing annotations, so no markers stay on screen after the
     * editor is unlinked.
     */
    public void setDsqlMapServices(DsqlMapServices dsqlMapEditor) {
        this.dsqlMapEditor = dsqlMapEditor;
        if( dsqlMapEditor == null ) {
            getAnnotationModel().removeAllAnnotations();
        }
    }

    @Override
    protected DocContent getDocContent() {
        return this.paramExprEditor.getParamExprScript();
    }

    public void updateAnnotations(String name) {
        if( this.dsqlMapEditor == null ) {
            return;
        }

        // Clearing first removes errors fixed since the last call. Without it, stale markers would
        // remain next to the new ones.
        getAnnotationModel().removeAllAnnotations();

        DsqlParameterizedExpressions parameterizedExpressions = this.dsqlMapEditor.getDsqlParameterizedExpressions();
        // A name with no recorded errors ends up with an empty model.
        if( parameterizedExpressions.hasParamExprErrors(name) ) {
            ParamExprErrors paramExprErrors = parameterizedExpressions.getParamExprErrors(name);
            paramExprErrors.updateAnnotations(new AnnotationUpdater() {
                @Override
                public void updateAnnotation(String message, Range range) {
                    // The two-argument callback uses the default DSQL_EXPR_ERROR type.
                    DsqlParamExprAnnotations.this.addAnnotation(DsqlParamExprAnnotations.DSQL_EXPR_ERROR, message, range);
                }

                @Override
                public void updateAnnotation(String type, String message, Range range) {
                    // The three-argument callback keeps the type chosen by the error store.
                    DsqlParamExprAnnotations.this.addAnnotation(type, message, range);
                }
            });
        }
    }

}
