package org.talend.transform.dsql.map.editor.view;

import org.eclipse.core.resources.IFile;
import org.talend.transform.common.ui.view.AbstractEditorView;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.dsql.map.model.DSQLMap;

public abstract class AbstractDsqlMapEditorView extends AbstractEditorView {

	@Override
	protected boolean isPreferredEditor( String editorId ) {
		// Only the editor with exactly this id counts as preferred; any other id, or null, gives
		// false.
		return "org.talend.transform.dsql.map.editor.DsqlMapEditor".equals( editorId );
	}

	/**
	 * @return true if an Map Editor Part is active
	 */
	public boolean isLinkedToDsqlMapEditor() {
		return getActiveEditor() instanceof DsqlMapEditorPart;
	}
	

	/**
	 * @return If the currently linked editor is a Map Editor Part, returns the
	 * active one, otherwise null
	 */
	public DsqlMapEditorPart getDsqlMapEditorPart() {
		if ( isLinkedToDsqlMapEditor() )
			return ( DsqlMapEditorPart ) getActiveEditor();
		return null;
	}
	

	/**
	 * @return the Map Editor API of the currently linked editor, null if none.
	 */
	public DsqlMapEditorApi getDsqlMapEditorApi() {
		if ( isLinkedToDsqlMapEditor() )
			return ( ( DsqlMapEditorPart ) getActiveEditor() ).getEditorApi();
		return null;
	}

	/**
	 * False both when no map editor is linked and when the linked editor has no map.
	 */
	public boolean hasCurrentDsqlMap() {
		if ( getCurrentDsqlMap() != null )
			return true;
		return false;
	}

	/**
	 * Read-only unless a map editor is linked and its API reports it editable, so views with no
	 * editor never allow edits.
	 */
	public boolean isReadOnly() {
		if (isLinkedToDsqlMapEditor() && !getDsqlMapEditorApi().isReadOnly())
			return false;
		else
			return true;
	}

	public DSQLMap getCurrentDsqlMap() {
		DsqlMapEditorApi editorApi = getDsqlMapEditorApi();
		return editorApi != null ? editorApi.getDsqlMap() : null;
	}

	public boolean hasCurrentDsqlMapFile() {
		if ( getCurrentDsqlMapFile() != null )
			return true;
		return false;
	}

	public IFile getCurrentDsqlMapFile() {
		DsqlMapEditorApi editorApi = getDsqlMapEditorApi();
		return editorApi != null ? editorApi.getDsqlMapFile() : null;
	}

}
