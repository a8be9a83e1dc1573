/*
 * Adapts the shared parameter-expression editor to run inside a DSQL map editor. The map editor is
 * held as the generic map services object, and hasDsqlMapEditorApi checks its type before each
 * map-specific call made here. Selection changes are copied into the map editor's
 * DsqlParamExprDefViewInfo, and setDsqlMapEditorApi reads that record back, so a reattached editor
 * shows the last selected expression again. init sets the preferences and clipboard provider.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.common.ui.clipboard.ClipboardProvider;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;

public class DsqlMapParamExprEditor extends DsqlParamExprEditor implements DsqlMapParamExprEditorApi{
	
	private ParamExprViewKeyBindingsConfigurer paramExprViewKeyBindingsConfigurer;

	@Override
    public void init() {
		super.init();
		setPreferences(new DsqlMapParamExprEditorPreferencesImpl());
		setClipboardProvider(createClipboardProvider());
    }
	
	/**
	 * The provider looks up the map editor on each call, so it follows whichever editor is
	 * attached at that moment.
	 */
	protected ClipboardProvider createClipboardProvider() {
		return new ClipboardProvider() {
			@Override
			public boolean hasClipboard() {
				return hasDsqlMapEditorApi();
			}
			@Override
			public Clipboard getClipboard() {
				return getDsqlMapEditorApi().getClipboard();
			}
		};
	}

	@Override
	public Control createControl(Composite parent) {
		Control control = super.createControl(parent);
		// Runs after super.createControl, so the viewer passed in is the one built for this
		// control.
		setupParamExprContentViewerKeyBindings(getParamExprContentViewer());
		return control;
	}
	
	@Override
	protected void onParamExprSelectionChanged(IStructuredSelection selection) {
		super.onParamExprSelectionChanged(selection);
		if(hasDsqlMapEditorApi()) {
			getDsqlMapEditorApi().getDsqlParamExprDefViewInfo().setSelection(selection);
		}
	}

	protected void setupParamExprContentViewerKeyBindings(DocViewer dsqlViewer) {
		paramExprViewKeyBindingsConfigurer = new ParamExprViewKeyBindingsConfigurer(this, dsqlViewer);
		paramExprViewKeyBindingsConfigurer.configure();
	}

	@Override
	public boolean hasDsqlMapEditorApi() {
		// Gives false both when no services are set, since instanceof is false for null, and when
		// they are another type.
		return getDsqlMapServices() instanceof DsqlMapEditorApi;
	}
	
	@Override
	public void setDsqlMapEditorApi(DsqlMapEditorApi dsqlMapEditor) {
		setDsqlMapServices(dsqlMapEditor);
		if(dsqlMapEditor!=null) {
			DsqlParamExprDefViewInfo paramExprDefViewInfo = dsqlMapEditor.getDsqlParamExprDefViewInfo();
			// Only a recorded selection is pushed to the tree, so an empty record leaves the tree
			// selection as it is.
			if(paramExprDefViewInfo.hasSelection()) {
				getTreeViewer().setSelection(paramExprDefViewInfo.getSelection());
			}
		}
	}

	@Override
	public DsqlMapEditorApi getDsqlMapEditorApi() {
		return (DsqlMapEditorApi) getDsqlMapServices();
	}
	
}
