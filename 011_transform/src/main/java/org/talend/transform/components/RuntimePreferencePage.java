/*
 * Preference page with one checkbox, for disabling optimization of project export. Each option is
 * a boolean field editor inside a small composite, with a wrapped description label above the
 * checkbox. Values are read from and saved to the plugin's preference store. Saving a change fires
 * the listener that RuntimePreferenceInitializer registers, which clears the build caches.
 */
package org.talend.transform.components;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class RuntimePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    /**
     * Constructor.
     */
    public RuntimePreferencePage() {
        // GRID lays the field editors out in a grid, which the nested composites below rely on.
        super(GRID);
        // Must be the same store the initializer sets defaults on, or the checkbox would start
        // from no default.
        setPreferenceStore(ComponentPlugin.getDefault().getPreferenceStore());
    }

    @Override
    public void init(IWorkbench workbench) {
        // does nothing
    }

    @Override
    protected void createFieldEditors() {
        // Wraps every option in a composite with 20 pixels between rows and no side margin, so
        // options line up with the page edge.
        Composite comp = new Composite(getFieldEditorParent(), SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 20;
        layout.marginWidth = 0;
        comp.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        comp.setLayoutData(gd);

        addPreference(comp, Messages.RuntimePreferencePage_disableOptimizationOfProjectExportDescription,
                Messages.RuntimePreferencePage_disableOptimizationOfProjectExportLabel,
                RuntimePreferences.DISABLE_OPTIMIZATION_OF_PROJECT_EXPORT_PREF);

    }
    
    /**
     * Adds one boolean option: a wrapped description label followed by a checkbox bound to
     * prefConstant. To add another option, call this again from createFieldEditors.
     */
    private void addPreference(Composite parent, String descriptionLabel, String optionName, String prefConstant) {
        Composite compo = new Composite(parent, SWT.NONE);
        compo.setLayout(new GridLayout());
        compo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Label description = new Label(compo, SWT.WRAP);

        description.setText(descriptionLabel);
        GridData gd = new GridData();
        // Without a width hint, a wrapping label asks for its full single-line width, so 60
        // characters caps the width and forces the text to wrap.
        gd.widthHint = convertWidthInCharsToPixels(60);
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        description.setLayoutData(gd);

        BooleanFieldEditor field = new BooleanFieldEditor(prefConstant, optionName, compo);
        // Registering the editor with addField makes the page load, default and store its value;
        // an editor only created here would not be saved.
        addField(field);
    }
}
