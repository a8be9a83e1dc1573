/*
 * Handles DSQL map files for the transform file framework, claiming itself as default handler and
 * marking only files recognised by DsqlMapFileUtils as external; its lifecycle callbacks do
 * nothing.
 */
package org.talend.transform.dsql.map.editor;

import com.valtano.base.file.TransformFileHandler;
import com.valtano.transform.editor.dsql.DsqlMapFileUtils;

import org.eclipse.core.resources.IFile;

public class DsqlMapFileHandler implements TransformFileHandler
{

    @Override
    public boolean isDefaultHandler(IFile file) {
        return true;
    }

    @Override
    public boolean isExternal(IFile file) {
        return DsqlMapFileUtils.isDsqlMap(file);
    }

    @Override
    public boolean isDeleted(IFile file) {
        // Reports no file as deleted, whatever its state.
        return false;
    }

    @Override
    public void created(IFile file) {
    }

    @Override
    public void saved(IFile file) {
    }

    @Override
    public void deleted(IFile file) {
    }

    @Override
    public void postSaved(IFile file) {
    }

}
