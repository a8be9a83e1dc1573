// Stand-in for the host's map model: an expression function: a call of a Java method ("new" for a constructor)
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class JavaNode extends FuncNodeImpl {

    private String _className;

    private String _methodName;

    public JavaNode() {
        super("Java");
    }

    public String getClassName() {
        return _className;
    }

    public JavaNode setClassName(String className) {
        _className = className;
        return this;
    }

    public String getMethodName() {
        return _methodName;
    }

    public JavaNode setMethodName(String methodName) {
        _methodName = methodName;
        return this;
    }
}
