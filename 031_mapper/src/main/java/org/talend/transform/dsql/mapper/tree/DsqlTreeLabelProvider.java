/*
 * Adapts InternalDsqlLabelProvider to JFace's ColumnLabelProvider by forwarding each query
 * unchanged. Each instance builds its own delegate for one editor and one side, so two trees never
 * share one. Unlike DsqlStyledCellLabelProvider, which wraps the same kind of delegate, this class
 * adds no style ranges to the cells.
 */
package org.talend.transform.dsql.mapper.tree;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.treemapper.TreeMapper;

/**
 * Plain label provider of a mapper tree: text, font, colors and tool tips of the map elements of
 * one side, as InternalDsqlLabelProvider computes them.
 */
public class DsqlTreeLabelProvider extends ColumnLabelProvider {

    /**
     * Owned by this provider: it is created in the constructor and disposed together with the
     * provider.
     */
    private InternalDsqlLabelProvider internalLabelProvider;

    public DsqlTreeLabelProvider(DsqlMapperServices editor, TreeMapper.Side side, boolean showDescription) {
        this.internalLabelProvider = new InternalDsqlLabelProvider(editor, side, showDescription);
    }

    @Override
    public String getText(Object element) {
        return internalLabelProvider.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        return internalLabelProvider.getImage(element);
    }

    @Override
    public Font getFont(Object element) {
        return internalLabelProvider.getFont(element);
    }

    @Override
    public Color getForeground(Object element) {
        return internalLabelProvider.getForeground(element);
    }

    @Override
    public Color getBackground(Object element) {
        return internalLabelProvider.getBackground(element);
    }

    @Override
    public String getToolTipText(Object element) {
        return internalLabelProvider.getToolTipText(element);
    }

    @Override
    public Image getToolTipImage(Object element) {
        return internalLabelProvider.getToolTipImage(element);
    }

    @Override
    public void dispose() {
        // The delegate is released before the superclass cleanup, in the same order as
        // DsqlStyledCellLabelProvider.
        internalLabelProvider.dispose();
        super.dispose();
    }
}
