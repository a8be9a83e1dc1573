// Stand-in for the host's node framework: gives the running host editor
package com.valtano.base;

import com.valtano.transform.editor.Editor;

public class AppEditorHelper {

    public static Editor getEditor() {
        return Editor.getOrCreateEditor();
    }
}
