/*
 * Style provider for DSQL viewers that draws default text in mid gray and gives highlighted tokens
 * the system gray background. It owns only the gray foreground color, which it frees in dispose.
 */
package org.talend.transform.dsql.map.editor.dsqlviewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.doc.viewer.DocToken;

/**
 * Style provider for Viewer for Dsql expressions.
 */
public class DsqlViewerStyleProvider extends DefaultDsqlStyleProvider {

    // gray default foreground color
    private Color defaultForegroundColor;

    // for style highlight
    private Color highlightColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);

    public DsqlViewerStyleProvider() {
        // Created here, so it must be disposed here, unlike the system color above, which belongs
        // to the display.
        defaultForegroundColor = new Color(Display.getDefault(), 128, 128, 128);
    }

    @Override
    public Color getDefaultForegroundColor() {
        return defaultForegroundColor;
    }

    @Override
    public Color getBackgroundColor(DocToken token) {
        // A null background leaves the widget's normal background.
        return token.isHighlighted() ? highlightColor : null;
    }

    @Override
    public void dispose() {
        defaultForegroundColor.dispose();
        super.dispose();
    }
}
