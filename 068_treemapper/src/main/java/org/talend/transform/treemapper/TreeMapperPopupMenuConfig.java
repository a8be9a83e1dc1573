package org.talend.transform.treemapper;

import org.eclipse.jface.action.IMenuManager;
import org.talend.transform.treemapper.TreeMapper.Side;

/**
 * Configuration to create a Popup menu for a {@link TreeMapper}.
 *
 */
public interface TreeMapperPopupMenuConfig {

    /**
     * Initialize this {@link TreeMapperPopupMenuConfig} with the given {@link TreeMapper}.
     * 
     * @param treeMapper the given TreeMapper to initialize the {@link TreeMapperPopupMenuConfig}.
     */
    void init(TreeMapper treeMapper);

    /**
     * Return the availability of a popup menu based on the side value.
     * 
     * @param side the Side value.
     * @return true if the popup menu is defined on the given side, false otherwise.
     */
    boolean hasPopupMenu(Side side);

    /**
     * Fill a popup menu based on the side value.
     *
     * @param side the Side value.
     * @param menuMgr
     */
    void fillPopupMenu(Side side, IMenuManager menuMgr);

    /**
     * Dispose all resources used by {@link TreeMapperPopupMenuConfig}.
     */
    void dispose();
}
