// Stand-in for the host's GUI helpers: texts of the host's GUI
package com.valtano.gui;

public class Messages {

    public static String AppEditorImpl_Refresh = "Refresh";

    private Messages() {
    }
}
