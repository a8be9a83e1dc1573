// Stand-in for the host's node framework: tells the editor id that opens a node or a file
package com.valtano.base.editor;

import org.eclipse.core.resources.IFile;

import com.valtano.base.BaseNode;

public interface EditorIdProvider {

    String getEditorId(BaseNode node);

    String getEditorId(IFile file);
}
