/*
 * Adapts the shared editor preferences returned by Editor.getOrCreateEditor to
 * DsqlMapServicesPreferences, reading each setting afresh on every call. The constructor adds a
 * listener to the shared preference store, and that listener refreshes the given DsqlScriptEditor
 * when the Java-call property changes. dispose removes that same listener; until it is called, the
 * store keeps the listener and through it the editor.
 */
package org.talend.transform.dsql.script.editor.preferences;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorPrefs;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.talend.transform.dsql.map.services.preferences.DsqlMapServicesPreferences;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;

public class DsqlScriptServicesPreferences implements DsqlMapServicesPreferences {

	/**
	 * Held so that dispose can remove the exact instance that the constructor added.
	 */
	private IPropertyChangeListener preferenceListener;

	public DsqlScriptServicesPreferences(final DsqlScriptEditor editor) {
		// set property Change listener
		this.preferenceListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {

				// The property name is compared as an exact string, and every other preference
				// change is ignored.
				if (event.getProperty().equals("com.valtano.transform.dsql.map.enableDsqlMapJavaCall")) {
					editor.refresh(true);
				}
			}
		};
		getGeneralPreferenceStore().addPropertyChangeListener(this.preferenceListener);
	}

	@Override
	public boolean isDsqlMapJavaCallAllowed() {
		return getGeneralPreferences().isAllowDsqlMapJavaCall();
	}

	@Override
	public boolean isDsqlMapCompletionProposalsCaseSensitive()  {
		return getGeneralPreferences().isDsqlMapCompletionProposalsCaseSensitive();
	}

	@Override
	public int getMaxExecutionStatusSize()  {
		return getGeneralPreferences().getMaxExecutionStatusSize();
	}

	private static EditorPrefs getGeneralPreferences() {
		Editor editor = Editor.getOrCreateEditor();

		return editor.getEditorPrefs();
	}

	private static IPreferenceStore getGeneralPreferenceStore() {
		return getGeneralPreferences().getPreferenceStore();
	}

	@Override
	public void dispose() {
		getGeneralPreferenceStore().removePropertyChangeListener(this.preferenceListener);
	}

}
