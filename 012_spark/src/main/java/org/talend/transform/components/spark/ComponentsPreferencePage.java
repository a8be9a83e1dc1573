/*
 * Preference page with one integer field for the maximum number of fields in a signature, stored
 * under max_signature_fields_number in the GUI editor's preference store.
 */
package org.talend.transform.components.spark;

import com.valtano.base.AppEditorHelper;
import com.valtano.gui.GuiAppEditor;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ComponentsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public ComponentsPreferencePage() {
		super(GRID);
		// The cast requires the current editor to be a GuiAppEditor; any other editor makes
		// construction fail with ClassCastException.
		setPreferenceStore(((GuiAppEditor) AppEditorHelper.getEditor()).getPreferenceStore());
	}

	@Override
	public void createFieldEditors() {
		this.addField(new IntegerFieldEditor("max_signature_fields_number",
				Messages.maxNumberOfFieldInSignature, getFieldEditorParent()));
		
	}


	@Override
	public void init(IWorkbench workbench) {
	}

}
