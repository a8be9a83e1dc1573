/*
 * Draws mappings between two trees: each tree row gets a short horizontal stub ending in an
 * optional anchor shape, and a central canvas joins the left and right row heights with straight
 * lines or cubic Bézier curves. The Option value decides whether no mappings, only selected ones
 * or all of them are drawn, and in ALL_MAPPINGS mode selected ones get thicker strokes. Clicks on
 * the canvas are hit-tested against polyline approximations of the connections, built lazily and
 * cached per mapping item; the first hit selects that mapping element. createControl must run
 * before renderCoreOfMapping, which in turn must supply the items before the canvas paints or
 * receives clicks.
 */
package org.talend.transform.treemapper.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.renderer.MappingRenderer.Option;

public class DefaultMappingRenderer extends AbstractMappingRenderer {
	
	/**
	 * Middle area between the two trees; created by createControl and redrawn whenever mappings or
	 * the selection change.
	 */
	private Composite canvas;
	private CorePaintListener corePaintListener;
	private MapperMouseListener mouseListener;
	
	/**
	 * Both the painter and the hit-test discretizer switch on this value, so drawn curves and
	 * clickable curves stay in step.
	 */
	private ConnectionType connectionType = ConnectionType.CUBIC_BEZIER;
	
	private AnchorType leftType = AnchorType.NONE;
	
	private AnchorType rightType = AnchorType.NONE;
	
	/**
	 * Defaults to drawing every mapping.
	 */
	private Option option = Option.ALL_MAPPINGS;
	
	@Override
	public Option getOption() {
		return option;
	}

	/**
	 * Sets the option used to render the mapping.
	 */
	@Override
	public void setOption(Option option) {
		this.option = option;
	}

	public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }
	
	public void setAnchorTypes(AnchorType leftType, AnchorType rightType) {
		this.leftType = leftType;
		this.rightType = rightType;
	}

	@Override
	public Control createControl(Composite parent) {
		canvas = new Composite(parent, SWT.BORDER);
		corePaintListener = new CorePaintListener();
		canvas.addPaintListener(corePaintListener);
		mouseListener = new MapperMouseListener();
		canvas.addMouseListener(mouseListener);
		return canvas;
	}

	@Override
	public void renderMappingInTree(Side side, TreeItem treeItem, RenderingData renderingData, Rectangle bounds, GC gc) {
		Object element = treeItem.getData();
		
		if(option == Option.NO_MAPPING) {
			return;
		}else if(option == Option.ONLY_SELECTED_MAPPING && !isElementSelected(element, side)) {
			return;
		}
		
		if (side.isLeft()) {
			renderLeftOfMapping(element, renderingData, bounds, gc);
		} else {
			renderRightOfMapping(element, renderingData, bounds, gc);
		}
			
	}
	
	/**
	 * A mapping is emphasised only in ALL_MAPPINGS mode; in ONLY_SELECTED_MAPPING mode every drawn
	 * mapping is selected, so thickening would add nothing.
	 */
	protected boolean needFocusLine(Object element, Side side) {
		if (isElementSelected(element, side)
				&& option == Option.ALL_MAPPINGS) {
			return true;
		}
		return false;
	}
	
	/**
	 * Example: a base width of 1 gives 3 for a focused element and 1 otherwise.
	 */
	protected int getLineWidth(RenderingData renderingData, Object element, Side side) {
		int width = renderingData.getWidth(element);
		return needFocusLine(element, side) ? (width + 2) : width;
	}
	
	/**
	 * Example: base width 2 gives a 6-pixel square, or 8 when focused.
	 */
	protected int getSquareSize(RenderingData renderingData, Object element, Side side) {
		int size = renderingData.getWidth(element) + 4;
		return needFocusLine(element, side) ? (size + 2) : size;
	}
	
	protected int getCircleRadius(RenderingData renderingData, Object element, Side side) {
		int radius = renderingData.getWidth(element) + 2;
		return needFocusLine(element, side) ? (radius + 1) : radius;
	}
	
	protected int getTriangleSize(RenderingData renderingData, Object element, Side side) {
		return renderingData.getWidth(element) + 2;
	}

	/**
	 * Get the margin for a segment of a mapping line.
	 * 
	 * @param side  LEFT for the left segment
	 *              RIGHT for the right segment
	 * @return      margin for the segment
	 */
	protected int getMargin(Object element, Side side) {
		// Left stubs always leave 10 pixels before the tree edge. On the right, rows whose element
		// has children reserve 20 pixels, using the right viewer's content provider to find out.
		switch(side) {
			case LEFT:
			default:
				return 10;
			case RIGHT:
				ITreeContentProvider contentProvider = (ITreeContentProvider) getTreeMapper().getTreeViewer(side).getContentProvider();
				if(contentProvider.hasChildren(element)) {
					return 20;
				}
				return 10;
		}
	}
	
	protected void renderLeftOfMapping(Object element, RenderingData renderingData, Rectangle bounds, GC gc) {
		
		int margin = getMargin(element, Side.LEFT);
		gc.setAntialias(SWT.ON);
		
		gc.setLineWidth(getLineWidth(renderingData, element, Side.LEFT));
		
		gc.setForeground(renderingData.getColor(element));
		
		// The stub runs from the margin to the cell's right edge, at the row's vertical middle; if
		// the cell is no wider than the margin, nothing is drawn.
		int x1 = bounds.x + margin;
		int x2 = bounds.x + bounds.width;
		if (x1 < x2) {
			int y = bounds.y + bounds.height / 2;
			
			gc.drawLine(x1, y, x2, y);
			
			// The background colour is what fillRectangle and fillOval use, so anchors get the
			// mapping's colour.
			gc.setBackground(renderingData.getColor(element));
			renderLeftAnchor(leftType, x1, y, element, renderingData, gc);
		} 
		 
	}
	
	protected void renderLeftAnchor(AnchorType type, int x, int y, Object element, RenderingData renderingData, GC gc) {
		// The shape is chosen from the leftType field. Square and circle start at x and extend to
		// the right, and the triangle's tip sits at (x, y) with its base to the right.
		switch(leftType) {
		case SQUARE:
			int size = getSquareSize(renderingData, element, Side.LEFT);
			gc.fillRectangle(x, y - size / 2, size, size);
			break;
		case CIRCLE:
			int radius = getCircleRadius(renderingData, element, Side.LEFT);
			gc.fillOval(x, y - radius, radius * 2, radius * 2);
			break;
		case TRIANGLE:
			size = getTriangleSize(renderingData, element, Side.LEFT);
			gc.drawPolygon(new int[]{x, y, x + size, y - size, x + size, y + size});
			break;
		case NONE:
			// nothing to draw
			break;
		}
	}
	
	protected void renderRightOfMapping(Object element, RenderingData renderingData, Rectangle bounds, GC gc) {
		int margin = getMargin(element, Side.RIGHT);
		gc.setAntialias(SWT.ON);
		
		gc.setLineWidth(getLineWidth(renderingData, element, Side.RIGHT));
		
		gc.setForeground(renderingData.getColor(element));
		
		int x1 = bounds.x;
		// Mirrors the left stub: the line starts at the cell's left edge and stops margin pixels
		// before its right edge.
		int x2 = bounds.x + bounds.width - margin;

		if (x1 < x2) {
			int y = bounds.y + bounds.height / 2;
			
			gc.drawLine(x1, y, x2, y);
			
			gc.setBackground(renderingData.getColor(element));
			renderRightAnchor(rightType, x2, y, element, renderingData, gc);
		}
		 
	}
	
	protected void renderRightAnchor(AnchorType type, int x, int y, Object element, RenderingData renderingData, GC gc) {
		int radius;
		int size;
		// Shapes end at x and extend to the left; the triangle's tip is at (x, y), pointing right.
		switch(type) {
		case SQUARE:
			size = getSquareSize(renderingData, element, Side.RIGHT);
			gc.fillRectangle(x - size, y - size / 2, size, size);
			break;
		case CIRCLE:
			radius = getCircleRadius(renderingData, element, Side.RIGHT);
			gc.fillOval(x - radius * 2, y - radius, radius * 2, radius * 2);
			break;
		case TRIANGLE:
			size = getTriangleSize(renderingData, element, Side.RIGHT);
			gc.drawPolygon(new int[] {x - size, y - size, x, y, x - size, y + size});
			break;
		case NONE:
			// nothing to draw
			break;
		}
	}

	@Override
	public void renderCoreOfMapping(List<MappingItem> mappingItems, RenderingData renderingData) {
		// The mouse listener's cached polylines are cleared here, because new rendering data can
		// move the connection endpoints.
		mouseListener.update(mappingItems, renderingData);
		corePaintListener.prepareToRender(mappingItems, renderingData);
		canvas.redraw();
	}
	
	@Override
	protected void refreshOnSelectionChanged() {
		// Only in ONLY_SELECTED_MAPPING mode does a selection change alter which mappings appear,
		// so only then is the rendering data rebuilt; all three areas are redrawn so stub widths
		// and visibility follow the new selection.
		if(option == Option.ONLY_SELECTED_MAPPING) {
			getTreeMapper().populateRenderingData();
		}
		canvas.redraw();
		getTreeMapper().getTreeViewer(Side.LEFT).getTree().redraw();
		getTreeMapper().getTreeViewer(Side.RIGHT).getTree().redraw();
	}

	/**
	 * Returns false here, so paintControl never draws anchors at the canvas edges unless a
	 * subclass overrides this.
	 */
	protected boolean drawAnchorOnCoreMapping(Object element, Side side) {
		return false;
	}

	@Override
	public void dispose() {
		
	}
	
	private class CorePaintListener implements PaintListener {

		/**
		 * Fraction of the canvas width by which each Bézier control point is pulled inward from
		 * its endpoint.
		 */
		private float splineCoef = 0.5f;
		
		private List<MappingItem> mappingItems;
		
		private RenderingData renderingData;
		
		/**
		 * These values are read in paintControl; painting before this is first called would find
		 * mappingItems null.
		 */
		public void prepareToRender(List<MappingItem> mappingItems, RenderingData renderingData) {
			this.mappingItems = mappingItems;
			this.renderingData = renderingData;
		}

		/**
		 * Same emphasis rule as needFocusLine, applied to a whole mapping item.
		 */
		protected int getLineWidth(MappingItem mappingItem) {
			int width = renderingData.getWidth(mappingItem.getMappingElement());
			return isMappingItemSelected(mappingItem) && option == Option.ALL_MAPPINGS ? width + 2 : width;
		}
		
		@Override
		public void paintControl(PaintEvent event) {
			GC gc = event.gc;
			gc.setAntialias(SWT.ON);
			if(option == Option.NO_MAPPING) {
				return;
			}
			
			for(MappingItem mappingItem : mappingItems) {
				
				if(option == Option.ONLY_SELECTED_MAPPING && !isMappingItemSelected(mappingItem)) {
					continue;
				}
				// Connections span the full canvas width, from x = 0 to the right edge, at the
				// heights the rendering data gives for each side.
				int x1 = 0;
				int y1 = renderingData.getYPosition(mappingItem, Side.LEFT);
				int x2 = canvas.getBounds().width;
				int y2 = renderingData.getYPosition(mappingItem, Side.RIGHT);
				
				gc.setLineWidth(getLineWidth(mappingItem));
				gc.setForeground(renderingData.getColor(mappingItem));
				
				if(drawAnchorOnCoreMapping(mappingItem.getMappedElement(Side.LEFT), Side.LEFT)) {
					renderLeftAnchor(leftType, x1, y1, mappingItem.getMappedElement(Side.LEFT), renderingData, gc);
				}
				
				Path path = new Path(gc.getDevice());
				path.moveTo(x1, y1);
				switch(connectionType) {
				case LINE:
					path.lineTo(x2, y2);
					break;
				case CUBIC_BEZIER:
					// Both control points land at the same spot: with a 200-pixel canvas, cx1 = 0
					// + 100 and cx2 = 200 - 100, giving a curve that leaves and arrives
					// horizontally.
					float cx1 = (x1 + canvas.getBounds().width * splineCoef);
					float cx2 = (x2 - canvas.getBounds().width * splineCoef);
					path.cubicTo(cx1, y1, cx2, y2, x2, y2);
				}
				
				gc.drawPath(path);
				
				if(drawAnchorOnCoreMapping(mappingItem.getMappedElement(Side.RIGHT), Side.RIGHT)) {
					renderRightAnchor(rightType, x2 - 1, y2, mappingItem.getMappedElement(Side.RIGHT), renderingData, gc);
				}
				
				// A Path holds a native SWT resource, so it is disposed once per item after
				// drawing.
				path.dispose();
			}
		}
		

	}
	
	private class MapperMouseListener implements MouseListener {
		
		/**
		 * Pixels added to the vertical span of each connection when picking click candidates.
		 */
		private int margin = 2;
		
		private List<MappingItem> mappingItems;
		
		private RenderingData renderingData;
		
		/**
		 * Maps each item to its polyline, filled lazily by mouseDown and emptied by update.
		 */
		private Map<MappingItem, DiscretizedConnection> discretizedConnections = new HashMap<>();
		
		public void update(List<MappingItem> mappingItems, RenderingData renderingData) {
			this.mappingItems = mappingItems;
			this.renderingData = renderingData;
			this.discretizedConnections.clear();
		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			
		}

		@Override
		public void mouseDown(MouseEvent e) {
			if(option == Option.NO_MAPPING) {
				return;
			}
			
			int x = e.x;
			int y = e.y;
			
			List<MappingItem> candidates = new ArrayList<>();
			// Cheap pre-filter: for both connection types the curve's y stays between its two
			// endpoint heights, so a click outside that band, widened by margin, cannot hit it.
			// Equal heights, such as 50 and 50, become the band 48 to 52.
			for(MappingItem mappingItem : mappingItems) {
				if(option == Option.ONLY_SELECTED_MAPPING && !isMappingItemSelected(mappingItem)) {
					continue;
				}
				
				int y1 = renderingData.getYPosition(mappingItem, Side.LEFT);
				int y2 = renderingData.getYPosition(mappingItem, Side.RIGHT);
				
				// identify mapping item(which may be covered by mouse) 
				if(y1 <= y2) {
					y1 = y1 - margin;
					y2 = y2 + margin;
				}else {
					y1 = y1 + margin;
					y2 = y2 - margin;
				}
				
				if( (y1 < y2 && y >= y1 && y <= y2) || 
					(y1 > y2 && y >= y2 && y <= y1)) {
					candidates.add(mappingItem);
				}
			}
			
			// Candidates are tested in mappingItems order, and the first one within sensitivity
			// wins.
			for(MappingItem candidate : candidates) {
				DiscretizedConnection discretizedConnection = discretizedConnections.get(candidate);
				if(discretizedConnection == null) {
					discretizedConnection = discretize(candidate);
					discretizedConnections.put(candidate, discretizedConnection);
				}
				
				if(discretizedConnection.isOverflown(x, y)) {
					setSelection(new StructuredSelection(candidate.getMappingElement()));
					break;
				}
			}
		}

		@Override
		public void mouseUp(MouseEvent e) {
			
		}
		
		private DiscretizedConnection discretize(MappingItem mappingItem) {
			switch(connectionType) {
			case LINE:
				float xa = 0;
				float ya = renderingData.getYPosition(mappingItem, Side.LEFT);
				
				float xb = canvas.getBounds().width;
				float yb = renderingData.getYPosition(mappingItem, Side.RIGHT);
				return new DiscretizedLine(xa, ya, xb, yb);
			case CUBIC_BEZIER:
				float x0 = 0; 
				float y0 = renderingData.getYPosition(mappingItem, Side.LEFT);
				// Control points match the painted curve: both at half the width, here using
				// integer division. Ten segments give eleven sample points.
				float x1 = canvas.getBounds().width / 2;
				float y1 = y0;
				float x2 = x1;
				float y2 = renderingData.getYPosition(mappingItem, Side.RIGHT);
				float x3 = canvas.getBounds().width;
				float y3 = y2;
				return new DiscretizedCurve(x0, y0, x1, y1, x2, y2, x3, y3, 10);
			default:
				throw new IllegalArgumentException();
			}
		}
	}
	
	private interface DiscretizedConnection {
		
		boolean isOverflown(int x, int y);
		
	}
	
	/**
	 * Approximates a connection as a polyline with points (xs[i], ys[i]) and answers whether a
	 * point lies within sensitivity pixels of it. Slopes (as) and intercepts (bs) per segment are
	 * cached lazily, with NaN meaning not yet computed.
	 */
	private static abstract class AbstractDiscretizedConnection implements DiscretizedConnection {
		
		protected float[] xs;
		
		protected float[] ys;
		
		protected float[] as;
		
		protected float[] bs;
		
		protected int nbrOfSegments;
		
		protected float sensitivity = 3f;
		
		protected AbstractDiscretizedConnection(int nbrOfSegments) {
			this.nbrOfSegments = nbrOfSegments;
		}
		
		@Override
		public boolean isOverflown(int x, int y) {
			int segmentIndex = -1;
			// Takes the first segment whose x range contains x. A click exactly on a shared
			// endpoint goes to the earlier segment, and one outside every range is never a hit.
			for(int i = 0; i < xs.length - 1; i ++) {
				if(x >= xs[i] && x <= xs[i+1]) {
					segmentIndex = i;
					break;
				}
			}
			
			if(segmentIndex >= 0) {
				float[] intersection = computeIntersection(segmentIndex, x, y);
				// When the foot of the perpendicular falls inside the segment, the distance to it
				// is used; otherwise the distance to the nearer endpoint is used.
				if(intersection[0] >= xs[segmentIndex] && intersection[0] <= xs[segmentIndex + 1]) {
					float d = distance(x, y, intersection[0], intersection[1]);
					if(d <= sensitivity) {
						return true;
					}
					return false;
				}else if(intersection[0] > xs[segmentIndex + 1]) {
					float d = distance(x, y, xs[segmentIndex + 1], ys[segmentIndex + 1]);
					if(d <= sensitivity) {
						return true;
					}
					return false;
				}else {
					float d = distance(x, y, xs[segmentIndex], ys[segmentIndex]);
					if(d <= sensitivity) {
						return true;
					}
					return false;
				}
			}
			
			return false;
		}
		
		/**
		 * Intersects the segment's line y = a·x + b with the perpendicular through (x, y).
		 * Example: for a = 1, b = 0 and point (0, 2), aa = -1 and bb = 2, so xx = 2 / 2 = 1 and yy
		 * = 1, a distance of about 1.41.
		 */
		protected float[] computeIntersection(int segmentIndex, float x, float y) {
			float a = getA(segmentIndex);
			float b = getB(segmentIndex);
			// For a flat segment, the perpendicular is vertical, so the foot is directly above or
			// below the point.
			if(areApproximatelyEqual(a, 0F)) {
				return new float[] {x, b};
			}
			
			float aa = -1F / a;
			float bb = y - aa * x;
			float xx = (bb - b) / (a - aa);
			float yy = a * xx + b;
			return new float[] {xx, yy};
		}
		
		protected boolean areApproximatelyEqual(float a, float b) {
			if(Math.abs(a - b) < 1E-4F) {
				return true;
			}
			return false;
		}
		
		protected float distance(float x1, float y1, float x2, float y2) {
			double v = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
			return (float) Math.sqrt(v);
		}
		
		/**
		 * Fills the array with NaN so getA and getB can tell uncomputed entries from real values.
		 */
		protected float[] init(int size) {
			float[] values = new float[size];
			for(int i = 0; i < size; i ++) {
				values[i] = Float.NaN;
			}
			return values;
		}
		
		protected float getA(int segmentIndex) {
			if(as == null) {
				as = init(nbrOfSegments);
			}
			
			float a = as[segmentIndex];
			if(Float.isNaN(a)) {
				int first = segmentIndex;
				int second = segmentIndex + 1;
				a = (ys[first] - ys[second]) / (xs[first] - xs[second]);
				as[segmentIndex] = a;
			}
			
			return a;
		}
		
		protected float getB(int segmentIndex) {
			if(bs == null) {
				bs = init(nbrOfSegments);
			}
			
			float b = bs[segmentIndex];
			if(Float.isNaN(b)) {
				// Intercept of the line through the segment's first point with slope getA, which
				// also fills the slope cache.
				b = ys[segmentIndex] -  getA(segmentIndex) * xs[segmentIndex];
				bs[segmentIndex] = b;
			}
			
			return b;
		}
		
	}
	
	private static class DiscretizedLine extends AbstractDiscretizedConnection {
		
		public DiscretizedLine(float x0, float y0, float x1, float y1) {
			super(1);
			// A single segment whose two points are the line's endpoints.
			init(x0, y0, x1, y1);
		}
		
		private final void init(float x0, float y0, float x1, float y1) {
			xs = new float[] {x0, x1};
			ys = new float[] {y0, y1};
		}
		
	}
	
	private static class DiscretizedCurve extends AbstractDiscretizedConnection {
		
		public DiscretizedCurve(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, int nbrOfSegments) {
			super(nbrOfSegments);
			xs = compute(x0, x1, x2, x3, nbrOfSegments);
			ys = compute(y0, y1, y2, y3, nbrOfSegments);
		}
		
		/**
		 * Samples the curve at t = i / n for i = 0..n, giving n + 1 values that include both
		 * endpoints.
		 */
		private final float[] compute(float v0, float v1, float v2, float v3, int nbrOfSegments) {
			float[] result = new float[nbrOfSegments + 1];
			float step = 1F / nbrOfSegments;
			for(int i = 0; i < result.length; i ++) {
				float t = i * step;
				result[i] = compute(v0, v1, v2, v3, t);
			}
			return result;
		}

		/**
		 * Cubic Bernstein form. Example: with v = 0, w/2, w/2, w at t = 0.5, it gives 0.375·w/2 +
		 * 0.375·w/2 + 0.125·w = w/2.
		 */
		private float compute(float v0, float v1, float v2, float v3, float t) {
			return (1 - t)*(1 - t)*(1 - t) * v0 + 
				   3 * (1 - t)*(1 - t) * t * v1 + 
				   3 * (1 - t) * t * t * v2 + 
				   t*t*t * v3;
		}
		
	}

	/**
	 * Shape of the connection drawn across the canvas, and of its hit-test approximation.
	 */
	public static enum ConnectionType {
		LINE,
		CUBIC_BEZIER
	}
	
	/**
	 * Marker drawn at the canvas end of each tree stub, filled with the mapping's colour except
	 * the outlined triangle.
	 */
	public static enum AnchorType {
		NONE,
		SQUARE,
		CIRCLE,
		TRIANGLE
	}
}
