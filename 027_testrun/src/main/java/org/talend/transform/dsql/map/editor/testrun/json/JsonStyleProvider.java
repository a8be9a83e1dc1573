/*
 * Picks the foreground color of each JSON token from its type code. JsonToken.getTokenInfo finds
 * the entry, and that entry's full key and default color id are looked up through the theme
 * service under this plugin's identifier.
 */
package org.talend.transform.dsql.map.editor.testrun.json;

import com.valtano.gui.theme.ThemeServiceUtils;

import org.eclipse.swt.graphics.Color;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.testrun.view.DefaultTestRunStyleProvider;

public class JsonStyleProvider extends DefaultTestRunStyleProvider {

    @Override
    public Color getForegroundColor(DocToken token) {
        return getForegroundColor(token.getType());
    }

    protected Color getForegroundColor(int tokenType) {
        JsonToken.Info tokenInfo = JsonToken.getTokenInfo(tokenType);
        // A type code with no Info entry yields null instead of a color.
        return tokenInfo != null ? ThemeServiceUtils.getColorFromThemeService("org.talend.transform.dsql.map.editor.testrun",
                tokenInfo.getFullKey(), tokenInfo.getDefaultColorId()) : null;
    }
}
