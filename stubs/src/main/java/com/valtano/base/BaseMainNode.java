// Stand-in for the host's node framework: a node saved in its own file (structure, map), known to the host runtime by its path
package com.valtano.base;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

import com.valtano.transform.doc.DocRefHolder;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;

public class BaseMainNode extends BaseNode implements DocRefHolder {

    private String _fullIdentifyingPath;

    private RuntimeEngineInternal _runtime;

    private IFile _file;

    private int _incarnation;

    private boolean _dirty;

    private final Map<Integer, DocRefNode> _docRefs = new HashMap<>();

    public BaseMainNode() {
    }

    /**
     * The full identifying path is "/project/folder/name", without the file extension.
     */
    public BaseMainNode(String fullIdentifyingPath) {
        super(nameOf(fullIdentifyingPath));
        _fullIdentifyingPath = BaseTypeNode.removeExtensionStatic(fullIdentifyingPath);
    }

    private static String nameOf(String path) {
        String p = BaseTypeNode.removeExtensionStatic(path);
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public String getFullIdentifyingPath() {
        return _fullIdentifyingPath;
    }

    public String getFullIdentifyingPathSansExt() {
        return _fullIdentifyingPath;
    }

    /**
     * The path inside the project: the full path without its first segment.
     */
    public String getIdentifyingPath() {
        if (_fullIdentifyingPath == null) {
            return getName();
        }
        int i = _fullIdentifyingPath.indexOf('/', 1);
        return i < 0 ? _fullIdentifyingPath : _fullIdentifyingPath.substring(i + 1);
    }

    public String getIdentifyingPathSansExt() {
        return getIdentifyingPath();
    }

    public String getProjectName() {
        if (_fullIdentifyingPath == null) {
            return null;
        }
        int i = _fullIdentifyingPath.indexOf('/', 1);
        return i < 0 ? _fullIdentifyingPath.substring(1) : _fullIdentifyingPath.substring(1, i);
    }

    public RuntimeEngineInternal getRuntime() {
        return _runtime;
    }

    public void setRuntime(RuntimeEngineInternal runtime) {
        _runtime = runtime;
    }

    /**
     * The workspace file of the node ("/project/folder/name" and its extension), in the workspace of its runtime,
     * when a workspace is running.
     */
    @Override
    public IFile getResource() {
        if (_file == null && _fullIdentifyingPath != null) {
            try {
                IWorkspaceRoot root = _runtime != null ? _runtime.getWorkspaceRoot()
                        : ResourcesPlugin.getWorkspace().getRoot();
                _file = root.getFile(new Path(_fullIdentifyingPath + getFileExtension()));
            } catch (IllegalStateException e) {
                // no workspace outside the running workbench
                return null;
            }
        }
        return _file;
    }

    public void setResource(IFile file) {
        _file = file;
    }

    public BaseNode getNewNode() {
        return this;
    }

    public int getIncarnation() {
        return _incarnation;
    }

    @Override
    public void modified(int what) {
        _dirty = true;
        _incarnation++;
    }

    public boolean isDirty() {
        return _dirty;
    }

    /** The extension of the node's file: the host's. */
    protected String getFileExtension() {
        return BaseTypeNode.EXTENSION;
    }

    /** What the node's file holds, in the form the stand-in reads; null for a node kept in the runtime's memory only. */
    protected byte[] getFileContent() {
        return null;
    }

    public void uiSave() {
        doSave(0);
    }

    /**
     * Saving writes the node's file, where the node has a file form, as the host saves: through the node listener that
     * the studio registers (which makes the file an item of its project), else directly. Other nodes stay in the
     * runtime's memory.
     */
    public void doSave(int options) {
        byte[] content = getFileContent();
        IFile file = content == null ? null : getResource();
        if (file != null) {
            Runnable write = () -> {
                try (InputStream in = new ByteArrayInputStream(content)) {
                    ResourceHelper.createRequiredFolders(file, getBaseTypeNode());
                    if (file.exists()) {
                        file.setContents(in, true, false, null);
                    } else {
                        file.create(in, true, null);
                    }
                } catch (CoreException | IOException e) {
                    throw new IllegalStateException(e);
                }
            };
            List<BaseMainNodeWrapper> nodes = List.of(new BaseMainNodeWrapper(this, content, write));
            MainNodeListener listener = BaseTypeNode.getMainNodeListener();
            if (listener != null) {
                listener.save(null, nodes);
                listener.postSave(null, nodes);
            } else {
                write.run();
            }
        }
        _dirty = false;
    }

    @Override
    public void uiOpen() {
        if (_runtime != null && _runtime.getEditor() != null) {
            _runtime.getEditor().openMainNode(this);
        }
    }

    public void uiDelete() {
        if (_runtime != null) {
            _runtime.forgetMainNode(this);
        }
        setDeleted(true);
    }

    @Override
    public boolean isAllowOpen() {
        return true;
    }

    public boolean exists() {
        IFile file = getResource();
        return file == null || file.exists();
    }

    @Override
    public DocRefNode getDocRef(int direction, Object context) {
        return _docRefs.get(direction);
    }

    @Override
    public DocRefNode addDocRef(int direction, RuntimeElemNode elem, Object context) {
        DocRefNode docRef = new DocRefNode(direction, elem);
        _docRefs.put(direction, docRef);
        return docRef;
    }
}
