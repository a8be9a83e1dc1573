package org.talend.transform.treemapper;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Listener;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.actions.RedoSelectionAction;
import org.talend.transform.treemapper.actions.SetMappingRendererOptionAction;
import org.talend.transform.treemapper.actions.SynchronizeSelectionAction;
import org.talend.transform.treemapper.actions.UndoSelectionAction;
import org.talend.transform.treemapper.selection.TreeMapperSelectionService;

/**
 * Default {@link TreeMapperToolbarConfig} implementation.
 * <p>
 * The input label is not available.<br/>
 * The toolbar holds the Undo/Redo Selection actions if the side has a selection history.<br/>
 * The mapping toolbar holds, if the Selection Service is synchronizable, the following actions:
 * <ul>
 * <li>Synchronize Selection</li>
 * <li>Set Mapping Renderer Option</li>
 * </ul>
 *
 */
public class DefaultTreeMapperToolbarConfig implements TreeMapperToolbarConfig {

    /**
     * Set by init(); both fill methods read the selection service from it.
     */
    private TreeMapper treeMapper;

    protected TreeMapper getTreeMapper() {
        return treeMapper;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(TreeMapper treeMapper) {
        this.treeMapper = treeMapper;
    }

    @Override
    public boolean hasInputLabel(Side side) {
        return false; // Not available by default
    }

    @Override
    public String getInputLabel(Object input, Side side) {
        // Null, consistent with hasInputLabel returning false for every side.
        return null;
    }

    @Override
    public Listener getInputLabelListener(Side side) {
        return null;
    }

    @Override
    public boolean hasToolbar(Side side) {
        return true;
    }

    @Override
    public void fillToolbar(ToolBarManager toolbarManager, Side side) {
        TreeMapperSelectionService selectionService = treeMapper.getSelectionService();
        // Without a selection service, or without history for this side, nothing is added and the
        // toolbar stays empty even though hasToolbar returns true.
        if(selectionService != null && selectionService.hasSelectionHistory(side)){
            toolbarManager.add(new UndoSelectionAction(treeMapper, side));
            toolbarManager.add(new RedoSelectionAction(treeMapper, side));
        }
    }

    @Override
    public boolean hasMappingToolbar() {
        return true;
    }

    @Override
    public void fillMappingToolbar(ToolBarManager toolbarManager) {
        TreeMapperSelectionService selectionService = treeMapper.getSelectionService();
        // Both mapping actions need a synchronizable selection service; otherwise the mapping
        // toolbar stays empty.
        if(selectionService != null && selectionService.isSelectionSynchronizable()) {
            toolbarManager.add(new SynchronizeSelectionAction(treeMapper));
            toolbarManager.add(new SetMappingRendererOptionAction(treeMapper));
        }
    }

    @Override
    public void dispose() {
    }

}
