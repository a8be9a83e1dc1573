/*
 * Declares a component that draws the links between the two trees of a TreeMapper, and exposes its
 * selection of mappings through the JFace ISelectionProvider it extends.
 */
package org.talend.transform.treemapper.renderer;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;
import org.talend.transform.treemapper.TreeMapper;

public interface MappingRenderer extends ISelectionProvider {

    enum Option {
        ALL_MAPPINGS,
        ONLY_SELECTED_MAPPING,
        NO_MAPPING;

        /**
         * Cycles ALL_MAPPINGS to ONLY_SELECTED_MAPPING to NO_MAPPING and back to ALL_MAPPINGS;
         * each of the three values has a case, so the null return is not reached.
         */
        public Option next() {
            switch (this) {
            case ALL_MAPPINGS:
                return ONLY_SELECTED_MAPPING;
            case ONLY_SELECTED_MAPPING:
                return NO_MAPPING;
            case NO_MAPPING:
                return ALL_MAPPINGS;
            default:
                break;
            }
            return null;
        };
    }

    void init(final TreeMapper treeMapper);

    Control createControl(final Composite parent);

    void setOption(final Option option);

    Option getOption();

    /**
     * Draws the mapping marks beside one tree item on the given side, inside clientArea, with the
     * given GC.
     */
    void renderMappingInTree(final TreeMapper.Side side, final TreeItem item, final RenderingData renderingData,
            final Rectangle clientArea, final GC gc);

    /**
     * Draws the band between the trees for the given items; renderingData gives each end's y
     * position and anchor visibility, plus widths and colours.
     */
    void renderCoreOfMapping(final List<MappingItem> mappingItems, final RenderingData renderingData);

    boolean isElementSelected(final Object element, final TreeMapper.Side side);

    void clearVirtualMappingInSelection();

    void appendVirtualMappingInSelection(final Object element);

    void dispose();

}
