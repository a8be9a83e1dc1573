/*
 * Looks up colors through the theme service under this plug-in's ID, either from a token type's
 * info or from a raw key, with or without a default color id.
 */
package org.talend.transform.dsql.viewer;

import com.valtano.gui.theme.ThemeServiceUtils;

import org.eclipse.swt.graphics.Color;
import org.talend.transform.dsql.viewer.tokens.DsqlTokenType;

public class DsqlViewerUtils {

    /**
     * Takes the full key and the default color id from the token info and passes them to the keyed
     * overload below.
     */
    public static Color getColorFromThemeService(DsqlTokenType.Info tokenInfo) {
        return getColorFromThemeService(tokenInfo.getFullKey(), tokenInfo.getDefaultColorId());
    }

    public static Color getColorFromThemeService(String colorKey, int defaultColorId) {
        return ThemeServiceUtils.getColorFromThemeService(DsqlViewerActivator.PLUGIN_ID, colorKey, defaultColorId);
    }

    public static Color getColorFromThemeService(String colorKey) {
        return ThemeServiceUtils.getColorFromThemeService(DsqlViewerActivator.PLUGIN_ID, colorKey);
    }

}
