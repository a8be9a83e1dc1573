package org.talend.transform.expression.language.interpreter;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Used when calling a function that is defined within a java lib. Such functions have to follow the normal
 * java-naming with their package and class prefix (e.g. java.lang.Math.sin).
 * The package + class are separated from the method name and the static method is called
 * using the reflection-API.
 */
public class JavaFunction {

    private String _className;

    private String _methodName;

    /**
     * @param fullName full name of the given java-function, including package and class and method name
     */
    public JavaFunction(String fullName) {
        int index = fullName.lastIndexOf(".");
        if (index < 0 || index == fullName.length() - 1) {
            throw new AvroExprException(Messages.getMessage("AvroExprFunction.invalidJavaFunction", fullName));
        }

        _className = fullName.substring(0, index);
        _methodName = fullName.substring(index + 1);
    }

    protected Object[] getParameterValues(AvroExprValue[] arguments) {
        Object[] values = new Object[arguments.length];
        for (int i=0; i < arguments.length; i++) {
            values[i] = arguments[i].getValue();
        }
        return values;
    }

    public AvroExprValue call(AvroExprValue[] arguments) throws AvroExprException {
        Class<?> javaClass = null;
        try {
            javaClass = Class.forName(_className);
        } catch (ClassNotFoundException e) {
            throw new AvroExprException(e);
        }

        Object result = null;
        try {
            result = MethodUtils.invokeStaticMethod(javaClass, _methodName, getParameterValues(arguments));
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new AvroExprException(e);
        }

        return new AvroExprValue(result);
    }

}
