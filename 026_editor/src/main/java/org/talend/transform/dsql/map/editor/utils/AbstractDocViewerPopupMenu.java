package org.talend.transform.dsql.map.editor.utils;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocViewer;

/**
 *
 * An abstract class for common management of DocViewer popup menu.
 *
 */
public abstract class AbstractDocViewerPopupMenu {


    private DocViewer docViewer;


    /**
     * Initialisation method. Call it immediately after creation of the object.
     *
     * @param docViewer DocViewer instance to be configured
     */
    public void init(DocViewer docViewer) {
        // The field is assigned before the menu is configured because the menu listener reads
        // docViewer each time the menu opens.
        this.docViewer = docViewer;
        configurePopupMenu( docViewer.getViewer() );
    }

    /**
     * Retrieves the DocViewer instance on which the popup menu has been configured.
     *
     * @return The DocViewer instance.
     */
    protected DocViewer getDocViewer() {
        return docViewer;
    }

    /**
     * Points to the subclass implementation in order to fill the menu manager.
     *
     * @param manager The menu manager to be filled.
     */
    protected abstract void fillPopupMenu(IMenuManager manager);

    /**
     * Configures the popup menu on the given source viewer.
     *
     * @param viewer The viewer on which the popup menu must be configured.
     */
    protected void configurePopupMenu(final SourceViewer viewer) {
        MenuManager mgr = new MenuManager();
        // The menu is emptied before every display, so fillPopupMenu rebuilds it from scratch each
        // time it opens.
        mgr.setRemoveAllWhenShown(true);
        mgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                // A read-only viewer leaves the freshly emptied manager unfilled, so the context
                // menu shows no items.
                if( !docViewer.isEditable() ){
                    return;
                }
                fillPopupMenu(manager);
            }
        });
        Menu menu = mgr.createContextMenu(viewer.getTextWidget());
        viewer.getTextWidget().setMenu(menu);
    }


    /**
     * Checks if the selected text is really inside the given mapper node.
     *
     * @param docContent The document content which is in this range
     * @param selection The selection
     * @param range The model range (parser form)
     * @return true if the selection is inside the range, false otherwise.
     */
    protected boolean isSelectionInsideRange(DocContent docContent, Point selection, Range range) {
        // The parser's 1-based line and column are turned into the 0-based arguments of getOffset.
        // The end column is not decremented, so offset2 lands just past the last character of the
        // range. Example: begin (1,3) and end (1,7) give offsets 2 and 7. A selection with x=2
        // (offset) and y=5 (length) spans 2..7 and counts as inside.
        int selOffset1 = selection.x;
        int selOffset2 = selection.x + selection.y;
        int offset1 = docContent.getOffset( range.getBeginLocation().getLine()-1, range.getBeginLocation().getColumn()-1 );
        int offset2 = docContent.getOffset( range.getEndLocation().getLine()-1, range.getEndLocation().getColumn() );
        if( (offset1 <= selOffset1) && (selOffset2 <= offset2) )
            return true;
        else
            return false;
    }

}
