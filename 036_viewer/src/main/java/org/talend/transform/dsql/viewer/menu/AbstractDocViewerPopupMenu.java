/*
 * Installs a context menu on a DocViewer's text widget, lets subclasses fill it, and tests whether
 * a text selection lies within a parsed source range. init must come first, because it stores the
 * viewer that the menu listener and getDocViewer read and then builds the menu. Each time the menu
 * opens it is emptied and refilled by fillPopupMenu, but only while the viewer is editable.
 */
package org.talend.transform.dsql.viewer.menu;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocViewer;

public abstract class AbstractDocViewerPopupMenu {

    private DocViewer docViewer;

    public AbstractDocViewerPopupMenu() {
        super();
    }

    public void init(DocViewer docViewer) {
        this.docViewer = docViewer;
        configurePopupMenu(docViewer.getViewer());
    }

    protected DocViewer getDocViewer() {
        return docViewer;
    }

    protected void configurePopupMenu(final SourceViewer viewer) {
        MenuManager mgr = new MenuManager();
        // The menu is cleared before every showing, so fillPopupMenu rebuilds it from scratch and
        // items never pile up; a read-only viewer therefore shows an empty menu.
        mgr.setRemoveAllWhenShown(true);

        mgr.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager) {
                if (!docViewer.isEditable()) {
                    return;
                }
                fillPopupMenu(manager);
            }

        });

        Menu menu = mgr.createContextMenu(viewer.getTextWidget());
        viewer.getTextWidget().setMenu(menu);
    }

    protected abstract void fillPopupMenu(IMenuManager manager);

    protected boolean isSelectionInsideRange(DocContent docContent, Point selection, Range range) {
        boolean inside = false;

        int selOffset1 = selection.x;
        // selection.y is a length, so x=4, y=3 spans 4 to 7; an empty selection (y=0) counts as
        // inside whenever the caret lies within the bounds, including at offset2.
        int selOffset2 = selection.x + selection.y;

        // Line and begin column are reduced by one before lookup while the end column is not, so
        // the end offset sits one column further than a begin-style conversion would give.
        int offset1 = docContent.getOffset(range.getBeginLocation().getLine() - 1, range.getBeginLocation().getColumn() - 1);
        int offset2 = docContent.getOffset(range.getEndLocation().getLine() - 1, range.getEndLocation().getColumn());

        if (offset1 <= selOffset1 && selOffset2 <= offset2) {
            inside = true;
        }

        return inside;
    }

}
