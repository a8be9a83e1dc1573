/*
 * Selection service for the DSQL mapper that stores the selection-synchronize switch in the mapper
 * preferences and applies the stored setting when a mapper is initialised.
 */
package org.talend.transform.dsql.mapper.tree;

import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.selection.DefaultTreeMapperSelectionService;

public class DsqlTreeMapperSelectionService extends DefaultTreeMapperSelectionService {

	private DsqlMapperServices mapperServices;
	
	public DsqlTreeMapperSelectionService(DsqlMapperServices mapperServices) {
		this.mapperServices = mapperServices;
	}
	
	/**
	 * Runs the initial synchronisation when the preference is already on.
	 */
	public void init(TreeMapper treeMapper) {
		super.init(treeMapper);
		
		//Call initial synchro if the freshly reloaded mapper has selection synchronized
		if (isSelectionSynchronized()) {
			selectionSynchroChanged(true);
		}
	}
	
	public boolean isSelectionSynchronized() {
		return mapperServices.getPreferences().getSelectionSynchroPreference();
	}
	
	@Override
	public void setSelectionSynchronized(boolean sync) {
		mapperServices.getPreferences().setSelectionSynchroPreference(sync);
		super.setSelectionSynchronized(sync);
	}
}
