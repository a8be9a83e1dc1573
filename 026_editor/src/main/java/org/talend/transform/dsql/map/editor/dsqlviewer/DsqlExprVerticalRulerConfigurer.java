/*
 * Adds two annotation columns to the DSQL ruler, one for expression errors and one for warnings,
 * placed ahead of the optional line number column. A column is built the first time its annotation
 * type is asked for and is kept in a map, so every later updateRuler call reuses the same column
 * objects.
 */
package org.talend.transform.dsql.map.editor.dsqlviewer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.talend.transform.dsql.map.editor.annotations.DsqlAnnotations;
import org.talend.transform.dsql.map.editor.annotations.DsqlExprAnnotations;

public class DsqlExprVerticalRulerConfigurer extends DsqlVerticalRulerConfigurer {
	
	private DsqlAnnotations annotations;
	private Map<String, AnnotationRulerColumn> annotationRulerColumns;

	public DsqlExprVerticalRulerConfigurer(DsqlAnnotations annotations, boolean showLineNumbers) {
		super(showLineNumbers);
		this.annotations = annotations;
		annotationRulerColumns = new HashMap<>();
	}

	/**
	 * Each column is 16 pixels wide and shows only its own annotation type; the map keeps one
	 * column per type string.
	 */
	protected AnnotationRulerColumn getAnnotationRulerColumn(String type) {
		AnnotationRulerColumn annotationRulerColumn = this.annotationRulerColumns.get(type);
		if (annotationRulerColumn == null) {
			annotationRulerColumn = new AnnotationRulerColumn(16, this.annotations.getAnnotationAccess());
			annotationRulerColumn.addAnnotationType(type);
			
			this.annotationRulerColumns.put(type, annotationRulerColumn);
		}
		return annotationRulerColumn;
	}

	@Override
	protected void updateRuler() {
		// Decorator slots are fixed: 0 for errors, 1 for warnings, 2 for line numbers. Slot 2 is
		// removed only when a line number column exists.
		getRuler().addDecorator(0, getAnnotationRulerColumn(DsqlExprAnnotations.DSQL_EXPR_ERROR));
		getRuler().addDecorator(1, getAnnotationRulerColumn(DsqlExprAnnotations.DSQL_EXPR_WARNING));
		if (this.isShowLineNumbers()) {
			getRuler().addDecorator(2, getLineNumberRulerColumn());
		} else if (this.hasLineNumberRulerColumn()) {
			getRuler().removeDecorator(2);
		}
	}
}
