/*
 * Colours the ruler's line number column from theme service keys: the foreground is looked up by
 * RULER_FOREGROUND_KEY with SWT.COLOR_GRAY passed along, and the background by
 * RULER_BACKGROUND_KEY. The two apply overrides go through protected getters, so a subclass can
 * change either colour alone.
 */
package org.talend.transform.dsql.viewer.ruler;

import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.talend.transform.doc.viewer.DefaultVerticalRulerConfigurer;
import org.talend.transform.dsql.viewer.DsqlViewerUtils;

public class DsqlVerticalRulerConfigurer extends DefaultVerticalRulerConfigurer {

    public static final String RULER_FOREGROUND_KEY = "org.talend.transform.dsql.viewer.ruler.foreground"; //$NON-NLS-1$
    public static final String RULER_BACKGROUND_KEY = "org.talend.transform.dsql.viewer.ruler.background"; //$NON-NLS-1$

    public DsqlVerticalRulerConfigurer(boolean show) {
        super(show);
    }

    @Override
    protected void applyForegroundColor(LineNumberRulerColumn lineNumberRulerColumn) {
        lineNumberRulerColumn.setForeground(getRulerForegroundColor());
    }

    @Override
    protected void applyBackgroundColor(LineNumberRulerColumn lineNumberRulerColumn) {
        lineNumberRulerColumn.setBackground(getRulerBackgroundColor());
    }

    protected Color getRulerForegroundColor() {
        return DsqlViewerUtils.getColorFromThemeService(RULER_FOREGROUND_KEY, SWT.COLOR_GRAY);
    }

    protected Color getRulerBackgroundColor() {
        // Unlike the foreground lookup, no SWT colour id is passed here.
        return DsqlViewerUtils.getColorFromThemeService(RULER_BACKGROUND_KEY);
    }

}
