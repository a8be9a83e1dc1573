// Stand-in for the host's map model: an expression function: the value of the first choice value whose condition holds, else of the default one
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class ChoiceNode extends FuncNodeImpl {

    public ChoiceNode() {
        super("Choice");
    }
}
