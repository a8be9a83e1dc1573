/*
 * Supplies fonts and colours for DSQL tokens in the document viewer. Keyword, hpath, variable,
 * function, literal and parameter-expression tokens are drawn bold, and every other type uses the
 * normal default font. Foreground colours come from the token type's Info entry through the theme
 * service, and token backgrounds are null here. The two fonts are created lazily on first use,
 * shared by all tokens, and freed by dispose, which the owner must call when the viewer is
 * finished.
 */
package org.talend.transform.dsql.viewer.styles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.viewer.DsqlViewerUtils;
import org.talend.transform.dsql.viewer.tokens.DsqlTokenType;

public class DefaultDsqlStyleProvider implements DocStyleProvider {

    private static final int DEFAULT_FONT_STYLE = SWT.NORMAL;
    private static final FontData DEFAULT_FONT_DATA = new FontData("consolas", 10, DEFAULT_FONT_STYLE);
    private static final Color DEFAULT_FOREGROUND_COLOR = Display.getDefault().getSystemColor(-1);

    /**
     * Created on the first getDefaultFont call, owned by this provider and released in dispose.
     */
    private Font defaultFont;

    private static final FontData BOLD_FONT_DATA = new FontData("consolas", 10, SWT.BOLD);
    private Font boldFont;

    public Font getDefaultFont() {
        if (this.defaultFont == null) {
            this.defaultFont = createDefaultFont();
        }
        return this.defaultFont;
    }

    protected Font createDefaultFont() {
        return new Font(Display.getCurrent(), DEFAULT_FONT_DATA);
    }

    public int getDefaultFontStyle() {
        return DEFAULT_FONT_STYLE;
    }

    public Color getDefaultForegroundColor() {
        return DEFAULT_FOREGROUND_COLOR;
    }

    public Color getDefaultBackgroundColor() {
        return null;
    }

    /**
     * Delegates to the int overload, so subclasses can change behaviour by type code alone.
     */
    public Font getFont(DocToken token) {
        return getFont(token.getType());
    }

    protected Font getBoldFont() {
        if (this.boldFont == null) {
            boldFont = createBoldFont();
        }
        return boldFont;
    }

    protected Font createBoldFont() {
        return new Font(Display.getCurrent(), BOLD_FONT_DATA);
    }

    protected Font getFont(int tokenType) {
        Font font = null;

        // This list must match the one in getFontStyle; otherwise a token's font and its reported
        // style would disagree.
        switch (tokenType) {
            case DsqlTokenType.KEYWORD:
            case DsqlTokenType.HPATH:
            case DsqlTokenType.VARIABLE:
            case DsqlTokenType.FUNCTION:
            case DsqlTokenType.LITERAL:
            case DsqlTokenType.PARAM_EXPR:
                font = getBoldFont();
                break;
            default:
                font = getDefaultFont();
        }

        return font;
    }

    public int getFontStyle(DocToken token) {
        return getFontStyle(token.getType());
    }

    protected int getFontStyle(int tokenType) {
        // Types outside the bold list, including UNKNOWN and NONE, keep SWT.NORMAL.
        int fontStyle = DEFAULT_FONT_STYLE;

        switch (tokenType) {
            case DsqlTokenType.KEYWORD:
            case DsqlTokenType.HPATH:
            case DsqlTokenType.VARIABLE:
            case DsqlTokenType.FUNCTION:
            case DsqlTokenType.LITERAL:
            case DsqlTokenType.PARAM_EXPR:
                fontStyle = SWT.BOLD;
                break;
        }

        return fontStyle;
    }

    public Color getForegroundColor(DocToken token) {
        return getForegroundColor(token.getType());
    }

    protected Color getForegroundColor(int tokenType) {
        Color color = null;

        // Types with no Info entry, such as UNKNOWN (-1), give a null colour.
        DsqlTokenType.Info tokenInfo = DsqlTokenType.getTokenInfo(tokenType);
        if (tokenInfo != null) {
            color = DsqlViewerUtils.getColorFromThemeService(tokenInfo);
        }

        return color;
    }

    public Color getBackgroundColor(DocToken token) {
        return null;
    }

    public void dispose() {
        // Each font is disposed only if it was created, so a provider never asked for fonts
        // disposes nothing.
        if (defaultFont != null) {
            defaultFont.dispose();
        }
        if (boldFont != null) {
            boldFont.dispose();
        }

    }

}
