// Stand-in for the host's DSQL map editor hooks: the input of the DSQL map editor, telling whether the map is synchronized with its structures on open
package com.valtano.transform.editor.dsql;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.part.FileEditorInput;

public class DsqlMapEditorInput extends FileEditorInput {

    private final boolean _syncMapWithStructuresOnOpen;

    public DsqlMapEditorInput(IFile file, boolean syncMapWithStructuresOnOpen) {
        super(file);
        _syncMapWithStructuresOnOpen = syncMapWithStructuresOnOpen;
    }

    public boolean isSyncMapWithStructuresOnOpen() {
        return _syncMapWithStructuresOnOpen;
    }
}
