// Stand-in for the host's representation runtimes: the Avro representation, whose schema is made from the element tree
package com.valtano.transform.runtime.rep;

import org.apache.avro.Schema;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.rep.avro.AvroRepSchemaUtils;
import com.valtano.transform.runtime.RuntimeElemNode;

public class AvroRepRuntimeImpl extends RepRuntimeBase {

    public AvroRepRuntimeImpl(BaseTypeNode repType) {
        super(repType);
    }

    public Schema getSchema(RuntimeElemNode elem) {
        return AvroRepSchemaUtils.toSchema(elem);
    }
}
