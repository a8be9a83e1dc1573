// Stand-in for the host's core editor: the labels of the host's nodes in the navigator
package com.valtano.transform.editor;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import com.valtano.base.BaseNode;

public class EditorContentProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        return element instanceof BaseNode ? ((BaseNode) element).getName() : super.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        return null;
    }
}
