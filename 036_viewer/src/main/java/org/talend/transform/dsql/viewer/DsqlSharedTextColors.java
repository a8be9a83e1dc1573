package org.talend.transform.dsql.viewer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The colours of the DSQL viewer's annotations: one colour per RGB, made on first use and
 * released by dispose.
 */
public class DsqlSharedTextColors implements ISharedTextColors {

    private final Map<RGB, Color> colors = new HashMap<>();

    @Override
    public Color getColor(RGB rgb) {
        if (rgb == null) {
            return null;
        }
        return colors.computeIfAbsent(rgb, key -> new Color(Display.getDefault(), key));
    }

    @Override
    public void dispose() {
        for (Color color : colors.values()) {
            color.dispose();
        }
        colors.clear();
    }
}
