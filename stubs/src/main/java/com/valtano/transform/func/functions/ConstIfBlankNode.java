// Stand-in for the host's map model: an expression function: its constant when the argument is blank
package com.valtano.transform.func.functions;

public class ConstIfBlankNode extends ConstNode {

    public ConstIfBlankNode() {
        setName("ConstIfBlank");
    }
}
