package org.talend.transform.dsql.mapper.tree;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.treemapper.TreeMapper;

/**
 * Styled label provider of a mapper tree: the element's label in its font and color, followed by
 * its description in gray italic, as InternalDsqlLabelProvider computes them. It is also a plain
 * label provider, which the tree mapper's search reads the labels from.
 */
public class DsqlStyledCellLabelProvider extends StyledCellLabelProvider implements ILabelProvider {

    private InternalDsqlLabelProvider internalLabelProvider;

    public DsqlStyledCellLabelProvider(DsqlMapperServices editor, TreeMapper.Side side, boolean showDescription) {
        this.internalLabelProvider = new InternalDsqlLabelProvider(editor, side, showDescription);
    }

    @Override
    public void update(ViewerCell cell) {
        Object element = cell.getElement();
        cell.setText(getText(element));
        cell.setImage(getImage(element));
        cell.setFont(internalLabelProvider.getFont(element));
        cell.setForeground(internalLabelProvider.getForeground(element));
        cell.setBackground(internalLabelProvider.getBackground(element));
        cell.setStyleRanges(internalLabelProvider.getStyleRanges(element));
        super.update(cell);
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
    public String getToolTipText(Object element) {
        return internalLabelProvider.getToolTipText(element);
    }

    @Override
    public Image getToolTipImage(Object element) {
        return internalLabelProvider.getToolTipImage(element);
    }

    @Override
    public void dispose() {
        internalLabelProvider.dispose();
        super.dispose();
    }
}
