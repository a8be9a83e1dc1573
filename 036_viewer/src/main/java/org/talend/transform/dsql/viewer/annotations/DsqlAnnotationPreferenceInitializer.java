/*
 * Sets the default preference values for the error and warning annotations of DSQL expressions in
 * the plug-in's preference store. Each key starts with the key of the matching
 * DsqlExprAnnotationType and adds a suffix: color, highlight, vertical and overview ruler, text,
 * and text style. These are the preferences that the decoration support reads when DsqlAnnotations
 * installs it on the same store.
 */
package org.talend.transform.dsql.viewer.annotations;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.talend.transform.dsql.viewer.DsqlViewerActivator;

public class DsqlAnnotationPreferenceInitializer extends AbstractPreferenceInitializer {

    /**
     * Called by the preference runtime; it uses DsqlViewerActivator.getDefault(), so the plug-in
     * instance must already be set or this throws NullPointerException.
     */
    @Override
    public void initializeDefaultPreferences() {
        // DSQL expression errors
        DsqlViewerActivator.getDefault().getPreferenceStore()
                .setDefault("org.talend.transform.dsql.expr.error.color", //$NON-NLS-1$
                        "255,0,0"); //$NON-NLS-1$
        // Highlight, both rulers and text visibility take their default values from the
        // DsqlExprAnnotations constants rather than from literal values here.
        DsqlViewerActivator.getDefault().getPreferenceStore()
                .setDefault("org.talend.transform.dsql.expr.error.highlight", //$NON-NLS-1$
                        DsqlExprAnnotations.DSQL_EXPR_ERROR_HIGHLIGHT_DEFAULT_VALUE);
        DsqlViewerActivator.getDefault().getPreferenceStore()
                .setDefault("org.talend.transform.dsql.expr.error.ruler.vertical", //$NON-NLS-1$
                        DsqlExprAnnotations.DSQL_EXPR_ERROR_VERTICAL_RULER_DEFAULT_VALUE);
        DsqlViewerActivator.getDefault().getPreferenceStore()
                .setDefault("org.talend.transform.dsql.expr.error.ruler.overview", //$NON-NLS-1$
                        DsqlExprAnnotations.DSQL_EXPR_ERROR_OVERVIEW_RULER_DEFAULT_VALUE);
        DsqlViewerActivator.getDefault().getPreferenceStore()
                .setDefault("org.talend.transform.dsql.expr.error.text", //$NON-NLS-1$
                        DsqlExprAnnotations.DSQL_EXPR_ERROR_TEXT_DEFAULT_VALUE);
        // The text style value names the drawing style for the underline, here squiggly lines; the
        // warning block below uses the same style.
        DsqlViewerActivator.getDefault().getPreferenceStore()
                .setDefault("org.talend.transform.dsql.expr.error.text.style", //$NON-NLS-1$
                        "SQUIGGLES"); //$NON-NLS-1$
        // DSQL expression warnings
        DsqlViewerActivator.getDefault().getPreferenceStore()
                .setDefault("org.talend.transform.dsql.expr.warning.color", //$NON-NLS-1$
                        "244,200,45"); //$NON-NLS-1$
        // The warning keys mirror the error keys one for one; only the prefix, the color and the
        // DsqlExprAnnotations constants differ.
        DsqlViewerActivator.getDefault().getPreferenceStore()
                .setDefault("org.talend.transform.dsql.expr.warning.highlight", //$NON-NLS-1$
                        DsqlExprAnnotations.DSQL_EXPR_WARNING_HIGHLIGHT_DEFAULT_VALUE);
        DsqlViewerActivator.getDefault().getPreferenceStore()
                .setDefault("org.talend.transform.dsql.expr.warning.ruler.vertical", //$NON-NLS-1$
                        DsqlExprAnnotations.DSQL_EXPR_WARNING_VERTICAL_RULER_DEFAULT_VALUE);
        DsqlViewerActivator.getDefault().getPreferenceStore()
                .setDefault("org.talend.transform.dsql.expr.warning.ruler.overview", //$NON-NLS-1$
                        DsqlExprAnnotations.DSQL_EXPR_WARNING_OVERVIEW_RULER_DEFAULT_VALUE);
        DsqlViewerActivator.getDefault().getPreferenceStore()
                .setDefault("org.talend.transform.dsql.expr.warning.text", //$NON-NLS-1$
                        DsqlExprAnnotations.DSQL_EXPR_WARNING_TEXT_DEFAULT_VALUE);
        DsqlViewerActivator.getDefault().getPreferenceStore()
                .setDefault("org.talend.transform.dsql.expr.warning.text.style", //$NON-NLS-1$
                        "SQUIGGLES"); //$NON-NLS-1$
    }

}
