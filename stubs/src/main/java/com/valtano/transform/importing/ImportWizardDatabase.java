// Stand-in for the host's structure importers: the import wizard of a database connection
package com.valtano.transform.importing;

import org.eclipse.jface.wizard.WizardDialog;

import com.valtano.transform.editor.Editor;

public class ImportWizardDatabase extends ImportWizard {

    public ImportWizardDatabase() {
        super(false);
    }

    public static void runWizard() {
        Editor editor = Editor.getOrCreateEditor();
        ImportWizardDatabase wizard = new ImportWizardDatabase();
        wizard.init(editor.getWorkbench(), editor.getCurrentSelection());
        new WizardDialog(editor.getShell(), wizard).open();
    }
}
