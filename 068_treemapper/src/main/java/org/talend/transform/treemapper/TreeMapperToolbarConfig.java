package org.talend.transform.treemapper;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Listener;
import org.talend.transform.treemapper.TreeMapper.Side;

/**
 * Configuration to create a Toolbar for a {@link TreeMapper}.
 *
 */
public interface TreeMapperToolbarConfig {

    /**
     * Initialize this {@link TreeMapperToolbarConfig} with the given {@link TreeMapper}.
     * 
     * @param treeMapper the given TreeMapper to initialize the {@link TreeMapperToolbarConfig}.
     */
    void init(TreeMapper treeMapper);

    /**
     * Return true if the given {@code side} has an input label, false otherwise.
     * 
     * @param side the given side.
     * @return true if the given {@code side} has an input label.
     */
    boolean hasInputLabel(Side side);


    /**
     * Return the input label for the given {@code side}.
     * 
     * @param modelInput, the model input
     * @param side the given side
     * @return the input label for the given {@code side}.
     */
    String getInputLabel(Object modelInput, Side side);

    /**
     * Return the {@link Listener} of the TreeViewer input {@link Label} in the given {@code side}.
     * 
     * @param side the side
     * @return the {@link Listener} of the TreeViewer input {@link Label} in the given {@code side}.
     */
    Listener getInputLabelListener(Side side);

    /**
     * Return true if the given {@code side} has a toolbar, false otherwise.
     * 
     * @param side the given side
     * @return true if the given {@code side} has a toolbar.
     */
    boolean hasToolbar(Side side);

    /**
     * Fill the Toolbar {@code toolbarManager} for the given {@code side}.
     * 
     * @param toolbarManager the {@link ToolBarManager}.
     * @param side the given side
     */
    void fillToolbar(ToolBarManager toolbarManager, Side side);

    /**
     * Return true if the mapping toolbar exist, false otherwise.
     * 
     * @return true if the mapping toolbar exist.
     */
    boolean hasMappingToolbar();

    /**
     * Fill the Mapping Toolbar.
     * 
     * @param toolbarManager the ToolBarManager to fill the Mapping Toolbar.
     */
    void fillMappingToolbar(ToolBarManager toolbarManager);

    /**
     * Dispose all resources used by {@link TreeMapperToolbarConfig}.
     */
    void dispose();
}
