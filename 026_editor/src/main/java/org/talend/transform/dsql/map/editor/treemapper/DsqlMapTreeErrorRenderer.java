/*
 * Paints error and warning markers over the items of a DSQL map tree. setup registers an SWT
 * PaintItem listener that, for each painted item, draws the marker for a live element's fragment
 * error type. For an element with streaming enabled, it also draws a warning when no fragment
 * model is found, unless an error marker was already drawn. getErrorColor maps an annotation type
 * key to the colour of the model fragment annotations.
 */
package org.talend.transform.dsql.map.editor.treemapper;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TreeItem;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.annotations.DsqlExprAnnotationType;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;

public class DsqlMapTreeErrorRenderer extends AbstractTreeErrorRenderer {

    private DsqlMapEditorApi editor;

    public DsqlMapTreeErrorRenderer(DsqlMapEditorApi editor) {
        this.editor = editor;
    }

    @Override
    protected Color getErrorColor(String type) {
        return editor.getDsqlMapElemAnnotations(DsqlFragments.FragmentType.MODEL).getAnnotationColor(type);
    }

    public void setup(final TreeViewer viewer) {
        // The fragments object is read once when setup runs and then shared by every paint event
        // of this viewer.
        final DsqlFragments fragments = editor.getDsqlFragments();
        viewer.getTree().addListener(SWT.PaintItem, e -> {
            TreeItem treeItem = (TreeItem) e.item;
            // Each item's data is cast to a map element, so the tree must hold only map elements
            // or null data.
            DSQLMapElem mapElem = (DSQLMapElem) treeItem.getData();
            boolean error = false;
            if (mapElem != null && !mapElem.isDeleted() && fragments.hasFragmentErrors(mapElem)) {
                DsqlFragments.FragmentType fragmentType = fragments.getFragmentType(mapElem);
                FragmentErrors fragmentErrors = fragments.getFragmentErrors(mapElem, fragmentType);
                if (fragmentErrors != null) {
                    DsqlExprAnnotationType annotationType = fragmentErrors.getType();
                    drawError(e, annotationType.getKey());
                    // Only an ERROR type suppresses the streaming warning below; after a warning
                    // marker a second warning can still be drawn.
                    error = annotationType == DsqlExprAnnotationType.ERROR;
                }
            }

            if (mapElem != null && DSQLMapModelUtils.isStreamingEnabled(editor.getDsqlMap(), mapElem)) {
                if (!error && !fragments.hasFragmentModel(mapElem, true)) {
                    drawError(e, DsqlExprAnnotationType.WARNING.getKey());
                }
            }
        });
    }

}
