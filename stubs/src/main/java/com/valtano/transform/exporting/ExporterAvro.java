// Stand-in for the host's structure exporters: the Avro schema of a structure (records, arrays, optional fields), the root element itself or its content
package com.valtano.transform.exporting;


import org.apache.avro.Schema;

import com.valtano.transform.rep.avro.AvroRepSchemaUtils;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.StructNode;

public class ExporterAvro {

    private final RepRuntime _repRuntime;

    private boolean _exportRootElement = true;

    private boolean _includeDocumentation;

    public ExporterAvro(RepRuntime repRuntime) {
        _repRuntime = repRuntime;
    }

    public RepRuntime getRepRuntime() {
        return _repRuntime;
    }

    public void setExportRootElement(boolean exportRootElement) {
        _exportRootElement = exportRootElement;
    }

    public void setIncludeDocumentation(boolean includeDocumentation) {
        _includeDocumentation = includeDocumentation;
    }

    public boolean isIncludeDocumentation() {
        return _includeDocumentation;
    }

    /**
     * Without the root element, the schema is the one of the root's only child.
     */
    public Schema exportStructure(StructNode struct) {
        RuntimeElemNode root = struct.getRootElem();
        if (root == null) {
            throw new IllegalStateException("The structure " + struct.getName() + " has no element");
        }
        if (!_exportRootElement && root.getVisibleChildren().size() == 1) {
            root = root.getVisibleChildren().get(0);
        }
        return AvroRepSchemaUtils.toSchema(root);
    }
}
