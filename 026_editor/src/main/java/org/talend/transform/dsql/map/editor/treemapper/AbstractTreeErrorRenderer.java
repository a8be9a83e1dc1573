package org.talend.transform.dsql.map.editor.treemapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

/**
 * Abstract Tree error renderer.<br/>
 */
public abstract class AbstractTreeErrorRenderer {

    /**
     * Gets the displayed error color depending on context.
     * @param context The Tree renderer context
     * @return The error color depending on context
     */
    protected abstract Color getErrorColor(String context);

    /**
     * Paints the displayed error.
     * @param event The tree item paint event
     * @param context The Tree renderer context
     */
    protected void drawError(Event event, String context) {
        Rectangle bounds = event.getBounds();
        int[] coords = getPolylineCoordinates(bounds);
        GC gc = event.gc;
        gc.setAntialias(SWT.ON);
        gc.setLineWidth(1);
        gc.setForeground(getErrorColor(context));
        gc.drawPolyline(coords);
    }

    /**
     * Gets the coordinates of the zigzag polyline drawn along the bottom of the rectangle.
     * @param bounds The rectangle surrounding the zigzag
     * @return The computed coordinates, as x/y pairs
     */
    protected int[] getPolylineCoordinates(Rectangle bounds) {
        int xPadding = 0;
        int step = 2;
        int delta = step;
        // Segment count, each step pixels wide: width 10 gives n = 5, and width 11 gives n = 5 + 1
        // = 6, so the line can run a few pixels past the right edge.
        int n = bounds.width / delta + (bounds.width % delta);

        // n segments need n + 1 points of two ints each; the length is always even, so the loop's
        // paired writes stay in bounds.
        int max = (n + 1) * 2;
        int[] coords = new int[max];
        int x = bounds.x + xPadding;
        // The line starts on the bottom pixel row, and each point alternates step pixels up and
        // back down, drawing a zigzag two pixels tall.
        int y = bounds.y + bounds.height - 1;
        int direction = -1;
        int i = 0;

        while (i < coords.length) {
            coords[i++] = x;
            coords[i++] = y;
            x += delta;
            y += direction * delta;
            direction *= -1;
        }
        return coords;
    }

}
