/*
 * Shows one column's cells as underlined dark-blue links and calls a LinkHandler when the text of
 * such a cell is clicked. The cell text comes from the wrapped label provider; this class only
 * adds the style range. initialize hooks a single mouse listener onto the viewer's control, paint
 * records the font's average character width and update records the column index, and the listener
 * hit-tests clicks and hovers with both of these. Hovering over the link text shows a hand cursor;
 * anywhere else shows the cursor the control had at initialize time. dispose detaches the
 * listener, restores that cursor and frees the hand cursor.
 */
package org.talend.transform.common.ui.hyperlink;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class HyperLinkLabelProvider extends StyledCellLabelProvider {

	public interface LinkHandler {
		void openLink(ColumnViewer control, Object element);
	}

	private CellLabelProvider labelProvider;
	/**
	 * Stays -1 until update runs, so no cell matches and clicks are ignored until a cell has been
	 * rendered.
	 */
	private int columnIndex = -1;
	private LinkHandler handler;
	/**
	 * Zero until the first paint, which makes the computed link width zero, so no point hits the
	 * link before then.
	 */
	private double charWidth;
	private ColumnViewer _viewer;
	private Listener _mouseListener;

	public HyperLinkLabelProvider(CellLabelProvider labelProvider,
			LinkHandler handler) {
		this.labelProvider = labelProvider;
		this.handler = handler;
	}

	@Override
	public void initialize(ColumnViewer viewer, ViewerColumn column) {
		super.initialize(viewer, column);
		_viewer = viewer;
		_mouseListener = new Listener(viewer);
		_viewer.getControl().addMouseListener(_mouseListener);
		_viewer.getControl().addMouseMoveListener(_mouseListener);
	}

	@Override
	protected void paint(Event event, Object element) {
		super.paint(event, element);
		charWidth = event.gc.getFontMetrics().getAverageCharacterWidth();
	}

	@Override
	public void update(ViewerCell cell) {
		labelProvider.update(cell);

		StyleRange styleRange = new StyleRange();
		styleRange.foreground = getHyperlinkForegroundColor();
		styleRange.underline = true;
		styleRange.start = 0;
		// The underline spans the whole text the wrapped provider has just set on the cell.
		styleRange.length = cell.getText().length();

		cell.setStyleRanges(new StyleRange[] { styleRange });
		columnIndex = cell.getColumnIndex();
	}

	protected Color getHyperlinkForegroundColor() {
		return Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE);
	}

	private final class Listener extends MouseAdapter implements MouseMoveListener {
		private final ColumnViewer column;
		private Cursor defaultCursor;
		private Cursor handCursor;

		public Listener(ColumnViewer viewer) {
			column = viewer;
			handCursor = new Cursor(viewer.getControl().getDisplay(),
					SWT.CURSOR_HAND);
			// Captured once here; mouseMove and dispose restore this cursor.
			defaultCursor = viewer.getControl().getCursor();
		}

		@Override
		public void mouseDown(MouseEvent e) {
			Point point = new Point(e.x, e.y);
			ViewerCell cell = column.getCell(point);
			if (cell != null && cell.getColumnIndex() == columnIndex) {
				Rectangle rect = cell.getTextBounds();
				// Narrows the bounds to an estimated text width: 10 characters at an average width
				// of 7.0 give 70 pixels, so clicks to the right of the text in the same cell do
				// nothing.
				rect.width = (int) (cell.getText().length() * charWidth);
				if (rect.contains(point)) {
					handler.openLink(column, cell.getElement());
				}
			}
		}

		@Override
		public void mouseMove(MouseEvent e) {
			Point point = new Point(e.x, e.y);
			ViewerCell cell = column.getCell(point);
			if (cell != null && cell.getColumnIndex() == columnIndex) {
				Rectangle rect = cell.getTextBounds();
				rect.width = (int) (cell.getText().length() * charWidth);
				if (rect.contains(point)) {
					column.getControl().setCursor(handCursor);
					return;
				}
			}
			column.getControl().setCursor(defaultCursor);
		}
	}

	@Override
	public void dispose() {
		if(_viewer != null && _mouseListener != null){
			if (_viewer.getControl() != null && !_viewer.getControl().isDisposed()) {
				_viewer.getControl().removeMouseListener(_mouseListener);
				_viewer.getControl().removeMouseMoveListener(_mouseListener);
				_viewer.getControl().setCursor(_mouseListener.defaultCursor);
			}
			// The hand cursor is an SWT resource created by the listener, so it is freed even when
			// the control has already been disposed.
			_mouseListener.handCursor.dispose();
		}
		super.dispose();
	}
}
