/*
 * Style provider that gives every document token the theme's test run foreground and background
 * colours, so the text is shown without per-token colouring. Both default-colour getters read the
 * theme service under the test run namespace with the two public keys below. The per-token getters
 * ignore their token and return the defaults. Font handling is inherited unchanged.
 */
package org.talend.transform.testrun.view;

import com.valtano.gui.theme.ThemeServiceUtils;

import org.eclipse.swt.graphics.Color;
import org.talend.transform.doc.viewer.DefaultDocStyleProvider;
import org.talend.transform.doc.viewer.DocToken;

/**
 * Default implementation of {@link DocStyleProvider}.
 */
public class DefaultTestRunStyleProvider extends DefaultDocStyleProvider {

    /** Foreground color. */
    public static final String TESTRUN_FOREGROUND_KEY = "org.talend.transform.testrun.foreground";

    /** Background color. */
    public static final String TESTRUN_BACKGROUND_KEY = "org.talend.transform.testrun.background";

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.doc.viewer.DefaultDocStyleProvider#getDefaultForegroundColor()
     */
    @Override
    public Color getDefaultForegroundColor() {
        // Asked from the theme service on every call rather than cached, so a theme change shows
        // on the next lookup.
        return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.testrun", TESTRUN_FOREGROUND_KEY);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.doc.viewer.DefaultDocStyleProvider#getDefaultBackgroundColor()
     */
    @Override
    public Color getDefaultBackgroundColor() {
        // Same lookup as the foreground, but with the background key.
        return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.testrun", TESTRUN_BACKGROUND_KEY);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.doc.viewer.DefaultDocStyleProvider#getForegroundColor(org.talend.transform.doc.viewer.DocToken)
     */
    @Override
    public Color getForegroundColor(DocToken token) {
        // The token is ignored on purpose of this class's behaviour: every token gets the default
        // foreground, so all text is one colour.
        return getDefaultForegroundColor();
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.doc.viewer.DefaultDocStyleProvider#getBackgroundColor(org.talend.transform.doc.viewer.DocToken)
     */
    @Override
    public Color getBackgroundColor(DocToken token) {
        // Likewise ignores the token, giving every token the theme's default background.
        return getDefaultBackgroundColor();
    }

}
