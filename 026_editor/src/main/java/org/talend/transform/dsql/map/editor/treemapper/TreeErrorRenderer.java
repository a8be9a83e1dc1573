/*
 * Draws a zigzag underline under tree items whose map elements have fragment problems. setup
 * registers a PaintItem listener on the viewer's tree, and the listener paints in the annotation
 * colour of the fragment error type. For elements with streaming enabled, a warning line is added
 * when no fragment model exists and no ERROR-type line was drawn.
 */
package org.talend.transform.dsql.map.editor.treemapper;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.fragments.DsqlFragments;
import org.talend.transform.dsql.map.editor.fragments.FragmentErrors;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class TreeErrorRenderer {
    private DsqlMapEditorApi editor;

    public TreeErrorRenderer(DsqlMapEditorApi editor) {
        this.editor = editor;
    }

    public void setup(TreeViewer viewer) {
        DsqlFragments fragments = editor.getDsqlFragments();

        viewer.getTree().addListener(SWT.PaintItem, e -> {
            TreeItem treeItem = (TreeItem)e.item;
            DSQLMapElem mapElem = (DSQLMapElem)treeItem.getData();
            boolean error = false;

            // Deleted elements get no fragment error mark, but the streaming check below still
            // runs for them.
            if (mapElem != null && !mapElem.isDeleted()) {
                if (fragments.hasFragmentErrors(mapElem)) {
                    FragmentErrors.Type type = fragments.getFragmentErrors(mapElem).getType();
                    drawError(e, type);
                    error = (type == FragmentErrors.Type.ERROR);
                }
            }

            if (mapElem != null) {
                if (DSQLMapModelUtils.isStreamingEnabled(editor.getDsqlMap(), mapElem)) {
                    // An ERROR line suppresses this warning so the two colours are not painted
                    // over each other; a WARNING-type fragment error does not suppress it.
                    if (!error && !fragments.hasFragmentModel(mapElem, true)) {
                        drawError(e, FragmentErrors.Type.WARNING);
                    }
                }
            }
        });       
    }

    protected void drawError(Event e, FragmentErrors.Type type) {
        Rectangle bounds = e.getBounds();
        int[] coords = getPolylineCoordinates(bounds);
        GC gc = e.gc;
        gc.setAntialias(SWT.ON);
        gc.setLineWidth(1);
        gc.setForeground(editor.getDsqlAnnotations().getAnnotationColor(type.getKey()));
        gc.drawPolyline(coords);
    }

    protected int[] getPolylineCoordinates(Rectangle bounds) {
        // n is half the width rounded up, giving n + 1 points 2 pixels apart; for width 5, n is 3
        // and x runs x, x+2, x+4, x+6.
        int n = bounds.width / 2 + bounds.width % 2; 
        int[] coords = new int[(n + 1) * 2];

        int x = bounds.x;
        // Starts on the item's bottom pixel row and alternates up and down by 2 pixels per point:
        // bottom, bottom-2, bottom, and so on.
        int y = bounds.y + bounds.height - 1;
        int direction = -1;

        for (int i = 0; i < coords.length; ) {
            coords[i++] = x;
            coords[i++] = y;
            x += 2;
            y += direction * 2;
            direction *= -1;
        }

        return coords;
    }

}
