/*
 * Holds the preference keys and default values for the error and warning annotations on DSQL
 * expressions. It turns them into Eclipse AnnotationPreference objects and maps an annotation type
 * string to its default colour. Both preference builders follow the same pattern, and the
 * annotation type ids come from DsqlExprAnnotationType. That shared source keeps the preferences
 * and getAnnotationRGB matched to the same type strings.
 */
package org.talend.transform.dsql.viewer.annotations;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.texteditor.AnnotationPreference;

public abstract class DsqlExprAnnotations extends DsqlAnnotations {

	public static final String DSQL_EXPR_ERROR = DsqlExprAnnotationType.DSQL_EXPR_ERROR;
	public static final String DSQL_EXPR_WARNING = DsqlExprAnnotationType.DSQL_EXPR_WARNING;

	public static final String DSQL_EXPR_ERROR_COLOR = "org.talend.transform.dsql.expr.error.color"; //$NON-NLS-1$
	public static final RGB DSQL_EXPR_ERROR_COLOR_DEFAULT_VALUE = new RGB(255, 0, 0);
	/**
	 * Same colour as the RGB default above, written as "r,g,b" text (255,0,0). Change both
	 * together or the two defaults will disagree.
	 */
	public static final String DSQL_EXPR_ERROR_COLOR_DEFAULT_VALUE_AS_STR
		= "255,0,0"; //$NON-NLS-1$

	public static final String DSQL_EXPR_ERROR_HIGHLIGHT = "org.talend.transform.dsql.expr.error.highlight"; //$NON-NLS-1$
	/**
	 * Error defaults: no highlight, shown on the vertical ruler but not the overview ruler, and
	 * drawn in the text as squiggles.
	 */
	public static final Boolean DSQL_EXPR_ERROR_HIGHLIGHT_DEFAULT_VALUE = false;

	public static final String DSQL_EXPR_ERROR_VERTICAL_RULER = "org.talend.transform.dsql.expr.error.ruler.vertical"; //$NON-NLS-1$
	public static final Boolean DSQL_EXPR_ERROR_VERTICAL_RULER_DEFAULT_VALUE = true;

	public static final String DSQL_EXPR_ERROR_OVERVIEW_RULER = "org.talend.transform.dsql.expr.error.ruler.overview"; //$NON-NLS-1$
	public static final Boolean DSQL_EXPR_ERROR_OVERVIEW_RULER_DEFAULT_VALUE = false;

	public static final String DSQL_EXPR_ERROR_TEXT = "org.talend.transform.dsql.expr.error.text"; //$NON-NLS-1$
	public static final Boolean DSQL_EXPR_ERROR_TEXT_DEFAULT_VALUE = true;

	public static final String DSQL_EXPR_ERROR_TEXT_STYLE = "org.talend.transform.dsql.expr.error.text.style"; //$NON-NLS-1$
	public static final String DSQL_EXPR_ERROR_TEXT_STYLE_DEFAULT_VALUE = AnnotationPreference.STYLE_SQUIGGLES;

	public static final String DSQL_EXPR_WARNING_COLOR = "org.talend.transform.dsql.expr.warning.color"; //$NON-NLS-1$
	public static final RGB DSQL_EXPR_WARNING_COLOR_DEFAULT_VALUE = new RGB(244, 200, 45);
	/**
	 * Text form of the warning RGB default (244,200,45). Keep it in step with the RGB constant.
	 */
	public static final String DSQL_EXPR_WARNING_COLOR_DEFAULT_VALUE_AS_STR
		= "244,200,45"; //$NON-NLS-1$

	public static final String DSQL_EXPR_WARNING_HIGHLIGHT = "org.talend.transform.dsql.expr.warning.highlight"; //$NON-NLS-1$
	public static final Boolean DSQL_EXPR_WARNING_HIGHLIGHT_DEFAULT_VALUE = false;

	public static final String DSQL_EXPR_WARNING_VERTICAL_RULER = "org.talend.transform.dsql.expr.warning.ruler.vertical"; //$NON-NLS-1$
	public static final Boolean DSQL_EXPR_WARNING_VERTICAL_RULER_DEFAULT_VALUE = true;

	public static final String DSQL_EXPR_WARNING_OVERVIEW_RULER = "org.talend.transform.dsql.expr.warning.ruler.overview"; //$NON-NLS-1$
	public static final Boolean DSQL_EXPR_WARNING_OVERVIEW_RULER_DEFAULT_VALUE = false;

	public static final String DSQL_EXPR_WARNING_TEXT = "org.talend.transform.dsql.expr.warning.text"; //$NON-NLS-1$
	public static final Boolean DSQL_EXPR_WARNING_TEXT_DEFAULT_VALUE = true;

	public static final String DSQL_EXPR_WARNING_TEXT_STYLE = "org.talend.transform.dsql.expr.warning.text.style"; //$NON-NLS-1$
	public static final String DSQL_EXPR_WARNING_TEXT_STYLE_DEFAULT_VALUE = AnnotationPreference.STYLE_SQUIGGLES;

	/**
	 * This info type gets no colour, preference keys or preference builder in this class.
	 */
	public static final String DSQL_EXPR_INFO = "org.talend.transform.dsql.expr.info"; //$NON-NLS-1$
	
	@Override
	protected AnnotationPreference getErrorAnnotationPreference() {
		// The preference only carries key names, not values. The actual settings are stored under
		// these keys.
		AnnotationPreference ap = new AnnotationPreference();
		ap.setColorPreferenceKey(DSQL_EXPR_ERROR_COLOR);
		ap.setHighlightPreferenceKey(DSQL_EXPR_ERROR_HIGHLIGHT);
		ap.setVerticalRulerPreferenceKey(DSQL_EXPR_ERROR_VERTICAL_RULER);
		ap.setOverviewRulerPreferenceKey(DSQL_EXPR_ERROR_OVERVIEW_RULER);
		ap.setTextPreferenceKey(DSQL_EXPR_ERROR_TEXT);
		ap.setTextStylePreferenceKey(DSQL_EXPR_ERROR_TEXT_STYLE);
		// Binding the annotation type is what makes these keys apply to DSQL_EXPR_ERROR
		// annotations only.
		ap.setAnnotationType(DSQL_EXPR_ERROR);
		return ap;
	}

	@Override
	protected AnnotationPreference getWarningAnnotationPreference() {
		AnnotationPreference ap = new AnnotationPreference();
		ap.setColorPreferenceKey(DSQL_EXPR_WARNING_COLOR);
		ap.setHighlightPreferenceKey(DSQL_EXPR_WARNING_HIGHLIGHT);
		ap.setVerticalRulerPreferenceKey(DSQL_EXPR_WARNING_VERTICAL_RULER);
		ap.setOverviewRulerPreferenceKey(DSQL_EXPR_WARNING_OVERVIEW_RULER);
		ap.setTextPreferenceKey(DSQL_EXPR_WARNING_TEXT);
		ap.setTextStylePreferenceKey(DSQL_EXPR_WARNING_TEXT_STYLE);
		// Without the type, the warning keys would not be tied to DSQL_EXPR_WARNING annotations.
		ap.setAnnotationType(DSQL_EXPR_WARNING);
		return ap;
	}

	@Override
	protected RGB getAnnotationRGB(String type) {
		DsqlExprAnnotationType dsqlExprAnnoType = DsqlExprAnnotationType.getDsqlExprAnnotationType(type);
		// The null check is required. Switching on a null enum throws NullPointerException, so an
		// unknown type string returns null here instead.
		if (dsqlExprAnnoType == null) {
			return null;
		}
		switch (dsqlExprAnnoType) {
		case ERROR:
			return DSQL_EXPR_ERROR_COLOR_DEFAULT_VALUE;
		case WARNING:
			return DSQL_EXPR_WARNING_COLOR_DEFAULT_VALUE;
		// Any other enum constant besides ERROR and WARNING has no default colour and yields null.
		default:
			break;
		}
		return null;
	}

}
