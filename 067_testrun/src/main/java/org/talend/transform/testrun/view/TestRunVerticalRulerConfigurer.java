/*
 * Sets up the line-number ruler of the test run viewers with theme colours. It keeps the base
 * configurer's behaviour, including the total-lines option passed through the constructor, and
 * overrides only the two colour steps. Each step reads a colour from the theme service under the
 * test run namespace and applies it to the ruler column.
 */
package org.talend.transform.testrun.view;

import com.valtano.gui.theme.ThemeServiceUtils;

import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.talend.transform.doc.viewer.DefaultVerticalRulerConfigurer;

/**
 * Colour lookups happen in the two protected getters, so subclasses can change the colours without
 * touching how they are applied.
 */
public class TestRunVerticalRulerConfigurer extends DefaultVerticalRulerConfigurer {

    /** Ruler foreground color key. */
    public static final String RULER_FOREGROUND_KEY = "org.talend.transform.testrun.ruler.foreground";

    /** Ruler background color key. */
    public static final String RULER_BACKGROUND_KEY = "org.talend.transform.testrun.ruler.background";

    /**
     * Constructor.
     */
    public TestRunVerticalRulerConfigurer(boolean showTotalLines) {
        // The flag is passed to the base configurer unchanged; this class does not read it.
        super(showTotalLines);
    }

    /**
     * Called by the base configurer with the ruler column; this override only replaces where the
     * colour comes from.
     */
    @Override
    protected void applyForegroundColor(LineNumberRulerColumn lineNumberRulerColumn) {
        lineNumberRulerColumn.setForeground(getRulerForegroundColor());
    }

    /**
     * Same pattern as the foreground: the colour is resolved, then set on the column passed in.
     */
    @Override
    protected void applyBackgroundColor(LineNumberRulerColumn lineNumberRulerColumn) {
        lineNumberRulerColumn.setBackground(getRulerBackgroundColor());
    }

    /**
     * Unlike the background lookup, this passes SWT.COLOR_GRAY as an extra argument to the theme
     * service.
     */
    protected Color getRulerForegroundColor() {
        return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.testrun", RULER_FOREGROUND_KEY,
                SWT.COLOR_GRAY);
    }

    /**
     * Uses the two-argument theme lookup with no system colour argument, in the same way the
     * default style provider resolves its colours.
     */
    protected Color getRulerBackgroundColor() {
        return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.testrun", RULER_BACKGROUND_KEY);
    }

}
