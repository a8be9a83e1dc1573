/*
 * Supplies one plain style for every token: a 10-point normal consolas font, a system foreground
 * color and no background color. The font is created on first request and owned by this provider,
 * so dispose must be called to free it. The colors are system colors and are not disposed here.
 */
package org.talend.transform.doc.viewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class DefaultDocStyleProvider implements DocStyleProvider {

    private static final int DEFAULT_FONT_STYLE = SWT.NORMAL;

    private static final FontData DEFAULT_FONT_DATA = new FontData("consolas", 10, DEFAULT_FONT_STYLE);

    private static final Color DEFAULT_FOREGROUND_COLOR = Display.getDefault().getSystemColor(-1);

    private Font defaultFont;

    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getDefaultFont()
     */
    @Override
    public Font getDefaultFont() {
        if (this.defaultFont == null) {
            // Display.getCurrent() is null off the UI thread, so the first call must come from the
            // UI thread.
            this.defaultFont = new Font(Display.getCurrent(), DEFAULT_FONT_DATA);
        }
        return this.defaultFont;
    }

    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getDefaultFontStyle()
     */
    @Override
    public int getDefaultFontStyle() {
        return DEFAULT_FONT_STYLE;
    }

    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getDefaultForegroundColor()
     */
    @Override
    public Color getDefaultForegroundColor() {
        return DEFAULT_FOREGROUND_COLOR;
    }

    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getDefaultBackgroundColor()
     */
    @Override
    public Color getDefaultBackgroundColor() {
        // A null background lets the text widget's own background show through.
        return null; // use default background color
    }

    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getFont(org.talend.transform.doc.viewer.DocToken)
     */
    @Override
    public Font getFont(DocToken token) {
        // Each per-token method ignores its token, so every token gets the same font, style and
        // colors as the defaults.
        return getDefaultFont();
    }

    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getFontStyle(org.talend.transform.doc.viewer.DocToken)
     */
    @Override
    public int getFontStyle(DocToken token) {
        return DEFAULT_FONT_STYLE;
    }

    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getForegroundColor(org.talend.transform.doc.viewer.DocToken)
     */
    @Override
    public Color getForegroundColor(DocToken token) {
        return Display.getDefault().getSystemColor(-1);
    }

    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getBackgroundColor(org.talend.transform.doc.viewer.DocToken)
     */
    @Override
    public Color getBackgroundColor(DocToken token) {
        return null; // use default background color
    }
    
    @Override
    public void dispose() {
        // Only a font that was actually created is disposed.
        if (this.defaultFont != null) {
            this.defaultFont.dispose();
        }
    }

}
