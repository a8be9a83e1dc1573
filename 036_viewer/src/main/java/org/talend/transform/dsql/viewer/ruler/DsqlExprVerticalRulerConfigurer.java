/*
 * Builds the vertical ruler for expression viewers: an error annotation column in decorator slot
 * 0, a warning column in slot 1, and the line number column in slot 2 when numbers are shown.
 * Annotation columns are created on first request and cached per annotation type, so repeated
 * updateRuler calls re-add the same instances instead of new ones.
 */
package org.talend.transform.dsql.viewer.ruler;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.talend.transform.dsql.viewer.annotations.DsqlAnnotations;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotations;

public class DsqlExprVerticalRulerConfigurer extends DsqlVerticalRulerConfigurer {

    private DsqlAnnotations annotations;
    private Map<String, AnnotationRulerColumn> annotationRulerColumns;

    public DsqlExprVerticalRulerConfigurer(DsqlAnnotations annotations, boolean showLineNumbers) {
        super(showLineNumbers);
        this.annotations = annotations;
        this.annotationRulerColumns = new HashMap<String, AnnotationRulerColumn>();
    }

    protected AnnotationRulerColumn getAnnotationRulerColumn(String type) {
        AnnotationRulerColumn annotationRulerColumn = annotationRulerColumns.get(type);
        if (annotationRulerColumn == null) {
            // Each column is 16 pixels wide and draws only annotations of the one type added
            // below.
            annotationRulerColumn = new AnnotationRulerColumn(16, annotations.getAnnotationAccess());
            annotationRulerColumn.addAnnotationType(type);
            annotationRulerColumns.put(type, annotationRulerColumn);
        }
        return annotationRulerColumn;
    }

    @Override
    protected void updateRuler() {
        getRuler().addDecorator(0, getAnnotationRulerColumn(DsqlExprAnnotations.DSQL_EXPR_ERROR));
        getRuler().addDecorator(1, getAnnotationRulerColumn(DsqlExprAnnotations.DSQL_EXPR_WARNING));
        if (isShowLineNumbers()) {
            getRuler().addDecorator(2, getLineNumberRulerColumn());
        } else if (hasLineNumberRulerColumn()) {
            // Slot 2 is removed only when a line number column exists, so hiding numbers that were
            // never added does nothing.
            getRuler().removeDecorator(2);
        }
    }

}
