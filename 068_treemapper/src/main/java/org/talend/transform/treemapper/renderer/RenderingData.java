/*
 * Gives a renderer, for each MappingItem and side, its vertical position and whether its anchor is
 * visible, plus a width and colour per mapping side.
 */
package org.talend.transform.treemapper.renderer;

import org.eclipse.swt.graphics.Color;
import org.talend.transform.treemapper.TreeMapper;

public interface RenderingData {

    int getYPosition(final MappingItem mappingItem, final TreeMapper.Side leftRight);

    boolean isAnchorVisible(final MappingItem mappingItem, final TreeMapper.Side leftRight);

    int getWidth(final Object mappingSide);

    Color getColor(final Object mappingSide);

}
