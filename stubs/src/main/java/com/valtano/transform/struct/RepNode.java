// Stand-in for the host's structure model: a representation (data format) of a structure, with its runtime
package com.valtano.transform.struct;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeFactory;

public class RepNode extends BaseNode {

    private String _encoding;

    private String _rowElemPath;

    private RepRuntime _repRuntime;

    public RepNode(BaseTypeNode type) {
        super(type == null ? null : type.getName());
        setBaseTypeNode(type);
    }

    public String getEncoding() {
        return _encoding;
    }

    public void setEncoding(String encoding) {
        _encoding = encoding;
    }

    public String getRowElemPath() {
        return _rowElemPath;
    }

    public void setRowElemPath(String rowElemPath) {
        _rowElemPath = rowElemPath;
    }

    public void setRowElem(ElemNode rowElem) {
        _rowElemPath = rowElem == null ? null : rowElem.getPathToRoot();
    }

    public RepRuntime getRepRuntime() {
        if (_repRuntime == null && getName() != null) {
            _repRuntime = RepRuntimeFactory.createRepRuntime(getName(), null);
            if (_repRuntime != null && _encoding != null) {
                _repRuntime.setEncoding(_encoding);
            }
        }
        return _repRuntime;
    }
}
