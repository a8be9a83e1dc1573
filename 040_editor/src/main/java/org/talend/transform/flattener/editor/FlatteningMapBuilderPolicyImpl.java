/*
 * Decides whether a flattened column gets mapping expressions generated. It looks up the column's
 * source path in the structure given at construction and checks the element it finds.
 */
package org.talend.transform.flattener.editor;

import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import org.talend.transform.flattener.map.builder.FlatteningMapBuilderPolicy;
import org.talend.transform.flattener.schema.Column;

public class FlatteningMapBuilderPolicyImpl implements FlatteningMapBuilderPolicy {

    private StructNode structure;

    public FlatteningMapBuilderPolicyImpl(StructNode structure) {
        this.structure = structure;
    }

    @Override
    public boolean generateMappingExpressions(Column column) {
        String sourceOriginalPath = column.getSourceOriginalPath();
        // A path with no element in the structure yields null here, and that case falls through to
        // the final false.
        ElemNode elem = structure.findElem(sourceOriginalPath);
        if (elem != null) {
            // A column with a max-occurs context is refused when its element has data type 0 or
            // element type 6. Any other element that was found, with or without that context,
            // returns true.
            if (column.hasMaxOccursContext() && (elem.getDataType() == 0 || elem.getElemType() == 6)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
