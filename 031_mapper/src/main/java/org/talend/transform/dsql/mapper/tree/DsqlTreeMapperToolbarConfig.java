/*
 * Toolbar setup for the DSQL tree mapper: both sides always show a fixed input or output label
 * taken from the message bundle, and the mapping toolbar gets a synchronize-selection button only
 * when the mapper's selection service allows synchronising. The input object is ignored when
 * building the label.
 */
package org.talend.transform.dsql.mapper.tree;

import org.eclipse.jface.action.ToolBarManager;
import org.talend.transform.dsql.mapper.Messages;
import org.talend.transform.treemapper.DefaultTreeMapperToolbarConfig;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.actions.SynchronizeSelectionAction;
import org.talend.transform.treemapper.selection.TreeMapperSelectionService;

public class DsqlTreeMapperToolbarConfig extends DefaultTreeMapperToolbarConfig {

	@Override
	public boolean hasInputLabel(Side side) {
		return true;
	}
	
	@Override
	public String getInputLabel(Object input, Side side) {
		return getDefaultInputLabel(side);
	}
	
	/**
	 * LEFT gives the input label and RIGHT the output label; any other side yields null.
	 */
	protected String getDefaultInputLabel(Side side) {
		switch (side) {
		case LEFT:
			return Messages.getMessage("DsqlTreeMapperToolbarConfig.input");
		case RIGHT:
			return Messages.getMessage("DsqlTreeMapperToolbarConfig.output");			
		default:
			return null;
		}
	}

	/**
	 * Without a selection service, or when it cannot synchronise, the mapping toolbar stays empty.
	 */
	@Override
	public void fillMappingToolbar(ToolBarManager toolbarManager) {
		// Synchronize selection button
		TreeMapperSelectionService selectionService = getTreeMapper().getSelectionService();
		if (selectionService != null && selectionService.isSelectionSynchronizable()) {
			toolbarManager.add(new SynchronizeSelectionAction(getTreeMapper()));
		}
	}
}
