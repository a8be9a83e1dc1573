/*
 * Chooses how the tree mapper draws each mapping link: an item that counts as an enum-symbol
 * mapping gets width 1 and the dark-yellow system color, and every other item gets width 2 and
 * dark cyan. Both getters use the same test, so width and color always change together.
 */
package org.talend.transform.dsql.mapper.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.dsql.map.services.mapping.DsqlMappingElement;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.renderer.MappingItem;
import org.talend.transform.treemapper.renderer.MappingRendererConfig;

public class DsqlMappingRendererConfig implements MappingRendererConfig {

	@Override
	public int getWidth(Object mappingItem) {
		return isEnumSymbolMapping(mappingItem) ? 1 : 2;
	}

	@Override
	public Color getColor(Object mappingItem) {
		return isEnumSymbolMapping(mappingItem) ? Display.getDefault().getSystemColor(SWT.COLOR_DARK_YELLOW)
				: Display.getDefault().getSystemColor(SWT.COLOR_DARK_CYAN);
	}

	protected boolean isEnumSymbolMapping(Object mappingItem) {
		// Accepts three shapes: a bare symbol element, a generic mapping item with symbols at both
		// ends, or a DSQL mapping element with symbols at both ends; a link with a symbol on only
		// one side gets the default style.
		if (mappingItem instanceof DSQLSymbolElem
				|| (mappingItem instanceof MappingItem
						&& ((MappingItem) mappingItem).getMappedElement(TreeMapper.Side.LEFT) instanceof DSQLSymbolElem
						&& ((MappingItem) mappingItem).getMappedElement(TreeMapper.Side.RIGHT) instanceof DSQLSymbolElem)
				|| (mappingItem instanceof DsqlMappingElement
						&& ((DsqlMappingElement) mappingItem).getLeftMappedElement() instanceof DSQLSymbolElem
						&& ((DsqlMappingElement) mappingItem).getRightMappedElement() instanceof DSQLSymbolElem)) {
			return true;
		}
		return false;
	}
}
