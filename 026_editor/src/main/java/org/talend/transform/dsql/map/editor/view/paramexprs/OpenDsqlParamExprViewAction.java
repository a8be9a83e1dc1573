/*
 * Opens the parameterized expression definition view for a map editor part. The part can be given
 * at construction or left null and set before running. The class supplies the view id and the
 * icon, and asks the base class to give the view focus.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.view.OpenDsqlMapEditorView;

/**
 * An action to display the Parameterized Expression definition view
 */
public class OpenDsqlParamExprViewAction extends OpenDsqlMapEditorView {
	
	private static final String LABEL = Messages.getMessage("DsqlParamExprEditor.openAction.label");

	public OpenDsqlParamExprViewAction() {
		// The editor part starts as null; the toolbar contributor sets it each time the action
		// runs.
		super(LABEL, null);
	}

	public OpenDsqlParamExprViewAction(DsqlMapEditorPart editorPart) {
		super(LABEL, editorPart);
	}

	@Override
	protected String getViewId() {
		// The base class opens the view through this id, so it must be the view's registered id.
		return "org.talend.transform.dsql.map.editor.view.paramexprs.DsqlParamExprDefinitionView";
	}

	@Override
	protected boolean giveFocus() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.parameterizedExpression");
	}



}
