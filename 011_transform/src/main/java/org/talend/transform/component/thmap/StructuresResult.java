package org.talend.transform.component.thmap;

import com.valtano.transform.struct.StructNode;

/*
 * Holds the input and output StructNodes.
 */

public class StructuresResult {
    /**
     * Pairs an input and an output structure. Either one can be replaced later through its setter.
     */
    public StructuresResult(StructNode inStructNode, StructNode outStructNode) {
        input = inStructNode;
        output = outStructNode;
    }

    // Setters replace the StructNode that was obtained by the constructor
    public void setInputStructure(StructNode input) {
        this.input = input;
    }

    public void setOutputStructure(StructNode output) {
        this.output = output;
    }

    public StructNode getInputStructure() {
        return input;
    }

    public StructNode getOutputStructure() {
        return output;
    }

    /**
     * The fields are package-private, so classes in this package can reach them without the
     * accessors.
     */
    StructNode input;

    StructNode output;
}
