/*
 * Base for actions that work on a tree mapper: it keeps the mapper given at construction, and
 * setTreeMapper can replace it later, which subclasses then see through getTreeMapper.
 */
package org.talend.transform.treemapper.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.talend.transform.treemapper.TreeMapper;

public abstract class TreeMapperAction extends UpdatableAction {

    private TreeMapper treeMapper;

    protected TreeMapperAction(String text, int style, TreeMapper treeMapper) {
        super(text, style);
        this.treeMapper = treeMapper;
    }

    public void setTreeMapper(TreeMapper treeMapper) {
        this.treeMapper = treeMapper;
    }

    public TreeMapper getTreeMapper() {
        return treeMapper;
    }

}
