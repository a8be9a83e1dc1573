// Stand-in for the host's map model: the function of an expression
package com.valtano.transform.func;

public interface FuncNode {

    String getName();
}
