/*
 * Connects the shared content assist scheduling to the mapper's DSQL viewer: assist counts as
 * possible when the viewer can do the content assist proposals operation, and as blocked while the
 * content updater is not free. It is run by invoking that same operation.
 */
package org.talend.transform.dsql.mapper.content;

import org.eclipse.jface.text.source.ISourceViewer;
import org.talend.transform.dsql.map.services.content.AbstractDsqlContentAssistProposals;
import org.talend.transform.dsql.map.services.updates.DsqlMapContentUpdater;
import org.talend.transform.dsql.mapper.DsqlMapperServices;

public class DsqlMapEditorContentAssistProposals extends AbstractDsqlContentAssistProposals {

	private DsqlMapperServices mapperServices;

	private DsqlMapContentUpdater contentUpdater;

	public DsqlMapEditorContentAssistProposals(DsqlMapperServices mapperServices, DsqlMapContentUpdater contentUpdater,
			int delay) {
		// The delay is handed to the superclass unchanged.
		super(delay);
		this.mapperServices = mapperServices;
		this.contentUpdater = contentUpdater;
	}

	@Override
	public boolean canDoContentAssist() {
		// Returns if the content assist is possible
		return mapperServices.getDsqlViewer().getViewer().canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
	}

	@Override
	protected boolean isContentUpdateInProgress() {
		// Busy whenever the content updater reports that it is not free.
		return !contentUpdater.isFree();
	}

	@Override
	protected void doRunContentAssist() {
		mapperServices.getDsqlViewer().getViewer().doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
	}
}
