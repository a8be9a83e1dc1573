/*
 * Builds a preference page over the component plug-in's preference store, with two checkboxes and
 * a single-column radio group for the map type. Each field editor is bound by key to a preference
 * whose default the initializer registers, and the field-editor page handles loading and storing
 * the values. The radio group saves the MapTypePreference constant name, which is the form
 * getComponentMapTypePreference parses with valueOf.
 */
package org.talend.transform.components.controller.ui;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.components.ComponentPlugin;

/**
 * The preference page for this package.
 */
public class ComponentPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    /**
     * @see FieldEditorPreferencePage#FieldEditorPreferencePage(int)
     */
    public ComponentPreferencePage() {
        super(FLAT);

        // The store is set in the constructor, before createFieldEditors runs, because the field
        // editors load and save their values through it.
        setPreferenceStore(ComponentPlugin.getDefault().getPreferenceStore());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
        // Nothing to initialize for this page.
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
     */
    protected void createFieldEditors() {
        Composite fieldEditorParent = getFieldEditorParent();
        addField(new BooleanFieldEditor(ComponentPreferences.THMAP_CONFIGURATION_WARNING,
                Messages.MapperComponent_WarningDialogPref, fieldEditorParent));

        addField(new BooleanFieldEditor(ComponentPreferences.THMAP_CODEGENERATION_DISABLEREFLECTION,
                Messages.ComponentPreferencePage_thMapCodePref, fieldEditorParent));
        
        // With one column, each option sits on its own line. Each entry pairs a display label with
        // the enum name written to the store, and the entries cover NONE, STANDARD and DSQL.
        addField(new RadioGroupFieldEditor(ComponentPreferences.THMAP_MAP_TYPE_PREFERENCE,
                Messages.ComponentPreferencePage_thMapMapTypePref,
                1, 
                new String[][] { 
                    { Messages.ComponentPreferencePage_thMapMapTypePrefNone, MapTypePreference.NONE.name() },
                    { Messages.ComponentPreferencePage_thMapMapTypePrefStandard, MapTypePreference.STANDARD.name() },
                    { Messages.ComponentPreferencePage_thMapMapTypePrefDSQL, MapTypePreference.DSQL.name() }
                },
                getFieldEditorParent()));
    }
}
