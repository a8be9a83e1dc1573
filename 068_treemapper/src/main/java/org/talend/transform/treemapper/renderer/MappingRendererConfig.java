/*
 * Gives the line width and colour for a given mapping side object.
 */
package org.talend.transform.treemapper.renderer;

import org.eclipse.swt.graphics.Color;

public interface MappingRendererConfig {

    int getWidth(final Object mappingSide);

    Color getColor(final Object mappingSide);

}
