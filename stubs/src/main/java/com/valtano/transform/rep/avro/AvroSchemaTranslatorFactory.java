// Stand-in for the host's Avro representation: makes the translator of Avro schemas into structures (stored in the folder given, at the schema's "talend.store.path" if it has one, else under its name), with the representation given as default
package com.valtano.transform.rep.avro;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IContainer;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.TreeActionComposite;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

public class AvroSchemaTranslatorFactory {

    public static final String STORE_PATH_PROP = "talend.store.path";

    /**
     * The representation is named by its toString (for example MAP or AVRO).
     */
    public static AvroSchemaTranslator create(Object representation, RuntimeEngineInternal runtime,
            IContainer folder, TreeActionComposite action, AvroSchemaTranslator.Listener listener, Schema[] schemas) {
        return monitor -> {
            for (Schema schema : schemas) {
                if (!listener.aboutToTranslate(schema)) {
                    return;
                }
                String storePath = schema.getProp(STORE_PATH_PROP);
                String path = storePath != null ? folder.getFullPath().append(strip(storePath)).toString()
                        : folder.getFullPath().append(schema.getName()).toString();
                StructNode struct = (StructNode) runtime.createMainNode(runtime.getType(StructNode.TYPE), path);
                ElemNode root = AvroRepSchemaUtils.toElem(schema.getName(), schema);
                visit(root, listener);
                struct.setRootElem(root);
                BaseTypeNode repType = representation == null ? null
                        : runtime.getNodeTypeForRepType(String.valueOf(representation));
                if (repType != null) {
                    RepNode rep = struct.addRep(repType, action);
                    struct.setDefaultRep(rep);
                }
                struct.modified(0);
                if (!listener.translated(schema)) {
                    return;
                }
            }
        };
    }

    private static String strip(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private static void visit(BaseNode node, AvroSchemaTranslator.Listener listener) {
        for (BaseNode child : node.getChildren()) {
            if (child instanceof ElemNode && ((ElemNode) child).isPrimitive()) {
                listener.primitiveVisited(child.getName());
            }
            visit(child, listener);
        }
    }
}
