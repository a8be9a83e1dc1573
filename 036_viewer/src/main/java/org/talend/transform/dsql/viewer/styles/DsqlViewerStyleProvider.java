/*
 * Adjusts the parent's styles for the viewer: plain text is mid grey (RGB 128,128,128) and
 * highlighted tokens get the system grey background, while fonts and token colours stay as in the
 * parent.
 */
package org.talend.transform.dsql.viewer.styles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.doc.viewer.DocToken;

public class DsqlViewerStyleProvider extends DefaultDsqlStyleProvider {

    private Color defaultForegroundColor;
    private Color highlightColor;

    public DsqlViewerStyleProvider() {
        this.highlightColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
        this.defaultForegroundColor = new Color(Display.getDefault(), 0x80, 0x80, 0x80);
    }

    @Override
    public Color getDefaultForegroundColor() {
        return this.defaultForegroundColor;
    }

    @Override
    public Color getBackgroundColor(DocToken token) {
        return token.isHighlighted() ? this.highlightColor : null;
    }

    @Override
    public void dispose() {
        // Only the colour created in the constructor is disposed; the highlight colour is a system
        // colour owned by the Display.
        this.defaultForegroundColor.dispose();

        super.dispose();
    }

}
