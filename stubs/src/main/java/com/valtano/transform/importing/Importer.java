// Stand-in for the host's structure importers: reads a description of data (a schema, a sample ...) into a structure
package com.valtano.transform.importing;

import org.eclipse.core.resources.IContainer;
import org.xml.sax.InputSource;

import com.valtano.transform.struct.StructNode;

public abstract class Importer {

    private StructNode _importReposNode;

    private IContainer _dirNode;

    private Object _executionStatus;

    private InputSource _inputSource;

    public StructNode getImportReposNode() {
        return _importReposNode;
    }

    /**
     * The structure the import writes into.
     */
    public void setImportReposNode(StructNode importReposNode) {
        _importReposNode = importReposNode;
    }

    public IContainer getDirNode() {
        return _dirNode;
    }

    public void setDirNode(IContainer dirNode) {
        _dirNode = dirNode;
    }

    public Object getExecutionStatus() {
        return _executionStatus;
    }

    /**
     * The engine's execution status, kept as given.
     */
    public void setExecutionStatus(Object executionStatus) {
        _executionStatus = executionStatus;
    }

    public InputSource getInputSource() {
        return _inputSource;
    }

    public void setInputSource(InputSource inputSource) {
        _inputSource = inputSource;
    }

    public abstract void doImport();
}
