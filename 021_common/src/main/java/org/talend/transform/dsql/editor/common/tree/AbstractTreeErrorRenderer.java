/*
 * Draws a zigzag underline along the bottom of a tree item's bounds, in a colour that subclasses
 * choose for each error; subclasses also implement setup.
 */
package org.talend.transform.dsql.editor.common.tree;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

public abstract class AbstractTreeErrorRenderer {
	
	/**
	 * Draws the errors of the viewer's items under them.
	 */
	public abstract void setup(TreeViewer viewer);

	protected abstract Color getErrorColor(String error);
	
	protected void drawError(Event event, String error) {
		Rectangle bounds = event.getBounds();
		int[] points = getPolylineCoordinates(bounds);
		
		GC gc = event.gc;
		gc.setAntialias(SWT.ON);
		gc.setLineWidth(1);
		gc.setForeground(getErrorColor(error));
		gc.drawPolyline(points);
	}
	
	protected int[] getPolylineCoordinates(Rectangle bounds) {
		// Each zigzag step advances two pixels, so half the width rounded up gives the step count;
		// a width of 5 gives 3.
		int width = bounds.width / 2 + bounds.width % 2; // because rounding must be up
		// Holds x,y pairs for width+1 vertices, e.g. (10,14),(12,12),(14,14),(16,12) for bounds
		// x=10, y=5.
		int[] points = new int[2 * (width + 1)];
		int x = bounds.x;
		int y = bounds.y + bounds.height - 1;
		for (int i = 0, sign = -1; i < points.length;) {
			points[i++] = x;
			points[i++] = y;
			x += 2;
			// Alternates two pixels up and down from the bottom row.
			y += sign * 2;
			sign *= -1;
		}
		return points;
	}

}
