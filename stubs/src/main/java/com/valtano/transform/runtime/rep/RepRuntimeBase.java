// Stand-in for the host's representation runtimes: what all representations share (name, type, encoding)
package com.valtano.transform.runtime.rep;

import java.nio.charset.StandardCharsets;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.RuntimeElemNodeImpl;
import com.valtano.transform.struct.ElemNode;

public class RepRuntimeBase implements RepRuntime {

    private final BaseTypeNode _repType;

    private String _encoding;

    private RuntimeElemNodeImpl _rowsElem;

    public RepRuntimeBase(BaseTypeNode repType) {
        _repType = repType;
    }

    @Override
    public String getName() {
        return _repType.getName();
    }

    @Override
    public BaseTypeNode getRepType() {
        return _repType;
    }

    @Override
    public String getEncoding() {
        return _encoding;
    }

    @Override
    public void setEncoding(String encoding) {
        _encoding = encoding;
    }

    @Override
    public String getEncodingOrDefault() {
        return _encoding == null ? StandardCharsets.UTF_8.name() : _encoding;
    }

    @Override
    public boolean isUseBinaryStream() {
        int type = _repType.getTypeNumber();
        return type == 179 || type == 180;
    }

    /**
     * The representation's name and encoding as JSON text.
     */
    @Override
    public Object getRepConfig() {
        return "{\"rep\":\"" + getName() + "\",\"encoding\":\"" + getEncodingOrDefault() + "\"}";
    }

    @Override
    public void setUpRows(RuntimeElemNodeImpl elem) {
        _rowsElem = elem;
    }

    public RuntimeElemNodeImpl getRowsElem() {
        return _rowsElem;
    }

    /**
     * The first repeating element under the root, else the root.
     */
    @Override
    public RuntimeElemNode calcRecord(ElemNode root) {
        for (Object child : root.getChildren()) {
            if (child instanceof ElemNode) {
                ElemNode c = (ElemNode) child;
                if (c.isArray()) {
                    return c;
                }
                RuntimeElemNode rec = calcRecord(c);
                if (rec != c) {
                    return rec;
                }
            }
        }
        return root;
    }

    @Override
    public String toString() {
        return getName();
    }
}
