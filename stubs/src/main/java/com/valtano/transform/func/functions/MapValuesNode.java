// Stand-in for the host's map model: an expression function: the values of a map element
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class MapValuesNode extends FuncNodeImpl {

    public MapValuesNode() {
        super("MapValues");
    }
}
