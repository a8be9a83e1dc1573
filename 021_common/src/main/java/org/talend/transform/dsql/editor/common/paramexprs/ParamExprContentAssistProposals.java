/*
 * Decides when content assist may run for the parameterized expression viewer, and triggers it
 * through the viewer's content assist operation. The key delay is handed to the base class. Assist
 * is allowed only in a writable editor whose viewer can perform the operation, and an update
 * counts as in progress while the map services' content updater is not free.
 */
package org.talend.transform.dsql.editor.common.paramexprs;

import org.eclipse.jface.text.source.ISourceViewer;
import org.talend.transform.dsql.map.services.content.AbstractDsqlContentAssistProposals;

public class ParamExprContentAssistProposals extends AbstractDsqlContentAssistProposals {

	
	
	private DsqlParamExprEditorApi  paramExprEditor;
	
	public ParamExprContentAssistProposals(DsqlParamExprEditorApi paramExprEditor, int keyDelay) {
		super(keyDelay);
		this.paramExprEditor = paramExprEditor;
	}
	
	@Override
	public boolean canDoContentAssist() {
		if (!paramExprEditor.isReadOnly() &&
			paramExprEditor.getParamExprContentViewer().getViewer().canDoOperation( ISourceViewer.CONTENTASSIST_PROPOSALS )) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean isContentUpdateInProgress() {
		// Without map services this always reports that no update is running.
		if (paramExprEditor.hasDsqlMapServices() &&
			!paramExprEditor.getDsqlMapServices().getDsqlContentUpdater().isFree())
		{
			return true;
		}
		return false; 
	}

	@Override
	protected void doRunContentAssist() {
		paramExprEditor.getParamExprContentViewer().getViewer().doOperation( ISourceViewer.CONTENTASSIST_PROPOSALS );
		
	}
	

}
