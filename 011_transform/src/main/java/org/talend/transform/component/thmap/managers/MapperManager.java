/*
 * Adapts AbstractMapperManager to a MapperComponent, reporting no pending data changes and
 * supplying neither a link manager nor a UI manager.
 */
package org.talend.transform.component.thmap.managers;

import org.talend.designer.abstractmap.managers.AbstractMapperManager;
import org.talend.designer.abstractmap.managers.AbstractUIManager;
import org.talend.designer.abstractmap.managers.ILinkManager;
import org.talend.transform.component.thmap.MapperComponent;

public class MapperManager extends AbstractMapperManager {

	public static final String MAPPER_MODEL_DATA = "MAPPER_MODEL_DATA";

	public MapperManager(MapperComponent component) {
		super(component);
	}

	@Override
	public boolean isDataChanged() {
		// Constant false, so any caller checking for edits through this manager always sees the
		// mapper data as unchanged.
		return false;
	}

	@Override
	public ILinkManager getLinkManager() {
		return null;
	}

	@Override
	public AbstractUIManager getUiManager() {
		return null;
	}

}
