// Stand-in for the host's GUI helpers: fonts and toggle buttons
package com.valtano.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

public class GuiUtils {

    /**
     * The font with the style (SWT.BOLD, SWT.ITALIC) added.
     */
    public static Font deriveFont(Font font, int style) {
        FontData[] data = font.getFontData();
        for (FontData d : data) {
            d.setStyle(d.getStyle() | style);
        }
        return new Font(font.getDevice(), data);
    }

    /**
     * A listener that keeps one toggle button of the group selected: the one last pressed.
     */
    public static Listener getToggleButtonListener(Composite group) {
        return event -> {
            for (Control control : group.getChildren()) {
                if (control instanceof Button && (control.getStyle() & (SWT.TOGGLE | SWT.RADIO)) != 0) {
                    ((Button) control).setSelection(control == event.widget);
                }
            }
        };
    }
}
