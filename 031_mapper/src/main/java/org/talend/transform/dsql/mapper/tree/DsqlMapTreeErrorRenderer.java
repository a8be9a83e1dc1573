/*
 * Draws error and warning markers on tree items by handling SWT PaintItem events and checking the
 * mapper's DSQL fragments for each painted model element. Marker colors come from the annotation
 * settings of the MODEL fragment type.
 */
package org.talend.transform.dsql.mapper.tree;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TreeItem;
import org.talend.transform.dsql.editor.common.tree.AbstractTreeErrorRenderer;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotationType;

public class DsqlMapTreeErrorRenderer extends AbstractTreeErrorRenderer {

    private DsqlMapperServices mapperServices;

    /**
     * Default constructor.
     *
     * @param mapperServices the {@link DsqlMapperServices}
     */
    public DsqlMapTreeErrorRenderer(DsqlMapperServices mapperServices) {
        this.mapperServices = mapperServices;
    }

    @Override
    protected Color getErrorColor(String type) {
        // Colors are always taken from the MODEL fragment annotations, whatever fragment type the
        // painted element has.
        return mapperServices.getDsqlMapElemAnnotations(DsqlFragments.FragmentType.MODEL).getAnnotationColor(type);
    }

    @Override
    public void setup(TreeViewer viewer) {
        // The fragments object is fetched once at setup, and the paint listener uses that same
        // instance on every repaint.
        DsqlFragments fragments = mapperServices.getDsqlFragments();
        viewer.getTree().addListener(SWT.PaintItem, e -> {
            TreeItem treeItem = (TreeItem) e.item;
            DSQLMapElem mapElem = (DSQLMapElem) treeItem.getData();
            boolean error = false;
            // Items without data and deleted elements get no issue marker.
            if (mapElem != null && !mapElem.isDeleted() && fragments.hasFragmentIssues(mapElem)) {
                // Annotation error
                DsqlExprAnnotationType annotationType = DsqlFragmentErrorsUtils.getEffectiveAnnotationType(fragments, mapElem);
                if (annotationType != null) {
                    drawError(e, annotationType.getKey());
                    // Only an ERROR suppresses the streaming check below; after a WARNING, that
                    // check can still draw a second warning on the same item.
                    error = annotationType == DsqlExprAnnotationType.ERROR;
                }
            }
            // Flags streaming-enabled elements for which hasFragmentModel(mapElem, true) is false,
            // unless an error was already drawn, with a warning marker.
            if (mapElem != null && DSQLMapModelUtils.isStreamingEnabled(mapperServices.getDsqlMap(), mapElem)
                    && !error
                    && !fragments.hasFragmentModel(mapElem, true)) {
                // Warning on streamable elements without any mapping
                drawError(e, DsqlExprAnnotationType.WARNING.getKey());
            }
        });
    }

}
