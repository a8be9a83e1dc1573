// Stand-in for the host's theme helpers: colors of the workbench theme
package com.valtano.gui.theme;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class ThemeServiceUtils {

    /**
     * The color registered for the key ("pluginId.key"), or null.
     */
    public static Color getColorFromThemeService(String pluginId, String key) {
        ColorRegistry registry = JFaceResources.getColorRegistry();
        Color color = registry.get(pluginId + "." + key);
        return color != null ? color : registry.get(key);
    }

    /**
     * The color registered for the key, else the system color (SWT.COLOR_*) given.
     */
    public static Color getColorFromThemeService(String pluginId, String key, int defaultColor) {
        Color color = getColorFromThemeService(pluginId, key);
        return color != null ? color : Display.getDefault().getSystemColor(defaultColor);
    }
}
