/*
 * Reads two test-run settings from the editor's preference store, and returns fixed defaults when
 * no editor exists.
 */
package org.talend.transform.dsql.map.editor.testrun.preferences;

import com.valtano.transform.editor.Editor;

import org.eclipse.jface.preference.IPreferenceStore;

public class DsqlTestRunPreferences {
	
	public static long maxInputSampleSize() {
		IPreferenceStore prefStore = getPreferenceStore();
		return (prefStore != null) ? 
			prefStore.getLong("com.valtano.transform.maxAutoInputSize") : 
				-1L;
	}
	
	public static boolean isPrettyPrintTestOutput() {
		IPreferenceStore prefStore = getPreferenceStore();
		return (prefStore != null) ? 
			prefStore.getBoolean("com.valtano.transform.prettyPrintTestOutput") : 
				false;
	}

	private static IPreferenceStore getPreferenceStore() {
		Editor editor = Editor.getOrCreateEditor();
		// getOrCreateEditor can still yield null here, so both getters check the returned store
		// for null before they read their key.
		return (editor == null) ? null : editor.getEditorPrefs().getPreferenceStore();
	}

}
