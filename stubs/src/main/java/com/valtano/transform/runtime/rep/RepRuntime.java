// Stand-in for the host's representation runtimes: a data format (XML, JSON, flat, Avro ...) as the runtime uses it
package com.valtano.transform.runtime.rep;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.RuntimeElemNodeImpl;
import com.valtano.transform.struct.ElemNode;

public interface RepRuntime {

    String getName();

    BaseTypeNode getRepType();

    String getEncoding();

    void setEncoding(String encoding);

    String getEncodingOrDefault();

    boolean isUseBinaryStream();

    /**
     * The configuration of the representation as the runtime's readers and writers take it (its
     * text form).
     */
    Object getRepConfig();

    /**
     * Prepares the representation to read or write the rows of the element.
     */
    void setUpRows(RuntimeElemNodeImpl elem);

    /**
     * The element whose items are the records of the data under the root element.
     */
    RuntimeElemNode calcRecord(ElemNode root);
}
