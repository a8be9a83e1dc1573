/*
 * Supplies DsqlFlatteningMapBuilder with the configuration text of a named representation of one
 * structure. It uses the runtime already attached to that representation, or creates one from the
 * editor's runtime when none is attached. It returns the config as a string, or null when no
 * runtime can be obtained.
 */
package org.talend.transform.flattener.editor.dsql;

import com.valtano.transform.EditorApi;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeFactory;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import org.talend.transform.flattener.dsql.RepConfigProvider;

public class StructRepConfigProvider implements RepConfigProvider {

    private StructNode structNode;


    public StructRepConfigProvider(final StructNode structNode) {
        super();
        this.structNode = structNode;
    }

    @Override
    public String getRepConfig(final String representation) {
        // The name must match a representation of the structure, since repNode is used without a
        // null check.
        final RepNode repNode = structNode.getRepByName(representation);
        RepRuntime repRuntime = repNode.getRepRuntime();
        if (repRuntime == null) {
            repRuntime = RepRuntimeFactory.createRepRuntime(representation, EditorApi.getEditorApi().getRuntime());
        }

        // Null is returned only when the factory could not create a runtime either.
        return repRuntime == null ? null : repRuntime.getRepConfig().toString();
    }
}
