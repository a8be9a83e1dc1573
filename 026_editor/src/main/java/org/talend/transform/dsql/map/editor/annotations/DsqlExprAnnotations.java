/*
 * Binds the expression error and warning annotation types to the preference keys that control how
 * they are drawn, and to default colours. The base class asks for the error and warning
 * preferences while it sets up a viewer's decoration support. It asks getAnnotationRGB for a
 * type's colour the first time that colour is requested and keeps the result in its colour
 * registry. Subclasses still have to provide the document content the positions are computed
 * against.
 */
package org.talend.transform.dsql.map.editor.annotations;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.talend.transform.dsql.map.services.annotations.DsqlExprAnnotationType;

/**
 * Define annotations for a DSQL Expr and utility methods to manage these annotations.
 * 
 */
public abstract class DsqlExprAnnotations extends DsqlAnnotations {

	/**
	 * Error annotation
	 */
	public final static String DSQL_EXPR_ERROR = DsqlExprAnnotationType.DSQL_EXPR_ERROR;
	/**
	 * Warning annotation
	 */
	public final static String DSQL_EXPR_WARNING = DsqlExprAnnotationType.DSQL_EXPR_WARNING;

	// Error preference
	public static final String DSQL_EXPR_ERROR_COLOR = "org.talend.transform.dsql.expr.error.color";
	/**
	 * Returned by getAnnotationRGB for errors and then cached in the base class's colour registry
	 * under the error type.
	 */
	public static final RGB DSQL_EXPR_ERROR_COLOR_DEFAULT_VALUE = new RGB(255, 0, 0);

	/**
	 * These keys are read from the preference store that the decoration support is installed with;
	 * the Boolean defaults beside them are not applied anywhere in this class.
	 */
	public static final String DSQL_EXPR_ERROR_HIGHLIGHT = "org.talend.transform.dsql.expr.error.highlight";
	public static final Boolean DSQL_EXPR_ERROR_HIGHLIGHT_DEFAULT_VALUE = false;

	public static final String DSQL_EXPR_ERROR_VERTICAL_RULER = "org.talend.transform.dsql.expr.error.ruler.vertical";
	public static final Boolean DSQL_EXPR_ERROR_VERTICAL_RULER_DEFAULT_VALUE = true;

	public static final String DSQL_EXPR_ERROR_OVERVIEW_RULER = "org.talend.transform.dsql.expr.error.ruler.overview";
	public static final Boolean DSQL_EXPR_ERROR_OVERVIEW_RULER_DEFAULT_VALUE = false;

	public static final String DSQL_EXPR_ERROR_TEXT = "org.talend.transform.dsql.expr.error.text";
	public static final Boolean DSQL_EXPR_ERROR_TEXT_DEFAULT_VALUE = true;

	// Warning preference
	public static final String DSQL_EXPR_WARNING_COLOR = "org.talend.transform.dsql.expr.warning.color";
	/**
	 * Default warning colour, returned by getAnnotationRGB for the warning type.
	 */
	public static final RGB DSQL_EXPR_WARNING_COLOR_DEFAULT_VALUE = new RGB(244, 200, 45);

	public static final String DSQL_EXPR_WARNING_HIGHLIGHT = "org.talend.transform.dsql.expr.warning.highlight";
	public static final Boolean DSQL_EXPR_WARNING_HIGHLIGHT_DEFAULT_VALUE = false;

	public static final String DSQL_EXPR_WARNING_VERTICAL_RULER = "org.talend.transform.dsql.expr.warning.ruler.vertical";
	public static final Boolean DSQL_EXPR_WARNING_VERTICAL_RULER_DEFAULT_VALUE = true;

	public static final String DSQL_EXPR_WARNING_OVERVIEW_RULER = "org.talend.transform.dsql.expr.warning.ruler.overview";
	public static final Boolean DSQL_EXPR_WARNING_OVERVIEW_RULER_DEFAULT_VALUE = false;

	public static final String DSQL_EXPR_WARNING_TEXT = "org.talend.transform.dsql.expr.warning.text";
	public static final Boolean DSQL_EXPR_WARNING_TEXT_DEFAULT_VALUE = true;

	// Info preference
	public static final String DSQL_EXPR_INFO = "org.talend.transform.dsql.expr.info";

	/**
	 * The superclass constructor creates the annotation model, the annotation access and the
	 * colour registry.
	 */
	public DsqlExprAnnotations() {
		super();
	}

	/**
	 * @return the preference for the error annotation
	 */
	@Override
	protected AnnotationPreference getErrorAnnotationPreference() {
		// A new preference object is built on each call; the base class calls it once for each
		// viewer it sets up.
		AnnotationPreference ap = new AnnotationPreference();
		ap.setColorPreferenceKey(DSQL_EXPR_ERROR_COLOR);
		ap.setHighlightPreferenceKey(DSQL_EXPR_ERROR_HIGHLIGHT);
		ap.setVerticalRulerPreferenceKey(DSQL_EXPR_ERROR_VERTICAL_RULER);
		ap.setOverviewRulerPreferenceKey(DSQL_EXPR_ERROR_OVERVIEW_RULER);
		ap.setTextPreferenceKey(DSQL_EXPR_ERROR_TEXT);
		// Setting the type links these keys to annotations created with DSQL_EXPR_ERROR, which are
		// the ones the decoration support draws with them.
		ap.setAnnotationType(DSQL_EXPR_ERROR);
		return ap;
	}

	/**
	 * @return the preference for the warning annotation
	 */
	@Override
	protected AnnotationPreference getWarningAnnotationPreference() {
		AnnotationPreference ap = new AnnotationPreference();
		ap.setColorPreferenceKey(DSQL_EXPR_WARNING_COLOR);
		ap.setHighlightPreferenceKey(DSQL_EXPR_WARNING_HIGHLIGHT);
		ap.setVerticalRulerPreferenceKey(DSQL_EXPR_WARNING_VERTICAL_RULER);
		ap.setOverviewRulerPreferenceKey(DSQL_EXPR_WARNING_OVERVIEW_RULER);
		ap.setTextPreferenceKey(DSQL_EXPR_WARNING_TEXT);
		ap.setAnnotationType(DSQL_EXPR_WARNING);
		return ap;
	}

	/**
	 * @param annotationType
	 * @return the default color for the given annotationType, or null if it is neither error nor warning
	 */
	@Override
	protected RGB getAnnotationRGB(String annotationType) {
		// The lookup returns null for a type string it does not recognise.
		DsqlExprAnnotationType dsqlExprAnnoType = DsqlExprAnnotationType.getDsqlExprAnnotationType(annotationType);
		// This check has to come before the switch, because switching on a null enum throws a
		// NullPointerException.
		if (dsqlExprAnnoType == null) {
			return null;
		}
		switch (dsqlExprAnnoType) {
		case ERROR:
			return DSQL_EXPR_ERROR_COLOR_DEFAULT_VALUE;
		case WARNING:
			return DSQL_EXPR_WARNING_COLOR_DEFAULT_VALUE;
		default:
			// Any other type gets null, so the base class adds nothing to its registry for it.
			return null;
		}
	}

}
