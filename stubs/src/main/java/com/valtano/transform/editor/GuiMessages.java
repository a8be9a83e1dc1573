// Stand-in for the host's core editor: texts of the host editor's GUI
package com.valtano.transform.editor;

public class GuiMessages {

    public static String StructSelectWizardPage_ImportStruct = "Import a structure";

    private GuiMessages() {
    }
}
