/*
 * Supplies fonts, font styles and colors, both as defaults and per DocToken, for drawing the text;
 * DocViewer calls dispose when it is disposed.
 */
package org.talend.transform.doc.viewer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public interface DocStyleProvider {

    Font getDefaultFont();

    int getDefaultFontStyle();

    Color getDefaultForegroundColor();

    Color getDefaultBackgroundColor();

    Font getFont(DocToken token);

    int getFontStyle(DocToken token);

    Color getForegroundColor(DocToken token);

    Color getBackgroundColor(DocToken token);

    void dispose();
}
