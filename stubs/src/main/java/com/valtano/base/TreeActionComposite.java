// Stand-in for the host's node framework: a named group of tree actions run for an editor (the undo unit of the host)
package com.valtano.base;

import java.util.ArrayList;
import java.util.List;

import com.valtano.transform.editor.Editor;

public class TreeActionComposite extends TreeAction {

    private final Editor _editor;

    private final List<TreeAction> _actions = new ArrayList<>();

    public TreeActionComposite(String name, Editor editor) {
        super(name);
        _editor = editor;
    }

    public Editor getEditor() {
        return _editor;
    }

    public void add(TreeAction action) {
        _actions.add(action);
    }

    @Override
    public void doAction() {
        for (TreeAction action : _actions) {
            action.doAction();
        }
    }
}
