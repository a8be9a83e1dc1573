// Stand-in for the host's core editor: the host's functions view, that shows the page of the active editor's extension
package com.valtano.transform.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class EditorFuncView extends ViewPart {

    public static final String ID = "com.valtano.transform.editor.funcView";

    private Composite _parent;

    @Override
    public void createPartControl(Composite parent) {
        _parent = new Composite(parent, SWT.NONE);
        _parent.setLayout(new org.eclipse.swt.layout.FillLayout());
    }

    public Composite getParent() {
        return _parent;
    }

    @Override
    public void setFocus() {
        _parent.setFocus();
    }
}
