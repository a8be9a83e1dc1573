// Stand-in for the host's core editor: the editor part of a main node (a structure or a map) and its selected node
package com.valtano.transform.editor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;

public class EditorMainObjectImpl extends EditorPart {

    private BaseMainNode _mainNode;

    private BaseNode _selectedNode;

    public BaseMainNode getMainNode() {
        return _mainNode;
    }

    public BaseNode getSelectedNode() {
        return _selectedNode != null ? _selectedNode : _mainNode;
    }

    public void setSelectedNode(BaseNode selectedNode) {
        _selectedNode = selectedNode;
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) {
        setSite(site);
        setInput(input);
        if (input instanceof FileEditorInput) {
            _mainNode = Editor.getOrCreateEditor().getRuntime().findMainNode(((FileEditorInput) input).getFile());
        }
        setPartName(input.getName());
    }

    @Override
    public void createPartControl(Composite parent) {
        new org.eclipse.swt.widgets.Label(parent, org.eclipse.swt.SWT.NONE)
                .setText(_mainNode == null ? "" : _mainNode.getFullIdentifyingPath());
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        if (_mainNode != null) {
            _mainNode.uiSave();
        }
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        return _mainNode != null && _mainNode.isDirty();
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {
    }
}
