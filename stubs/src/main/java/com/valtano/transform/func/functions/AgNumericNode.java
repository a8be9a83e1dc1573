// Stand-in for the host's map model: an expression function: numeric aggregate of the values of a loop, named AgMinimum, AgMaximum, AgSum, AgAverage, AgCount, AgConcatFirstPresentValue or AgConcatLastPresentValue
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class AgNumericNode extends FuncNodeImpl {

    public AgNumericNode() {
        super("AgSum");
    }

    public AgNumericNode(String name) {
        super(name);
    }
}
