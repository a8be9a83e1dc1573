// Stand-in for the data-quality library's FunctionFactory (org.talend.dataquality.datamasking): gives the masking
// function of a kind for a kind of value.
package org.talend.dataquality.datamasking;

import org.talend.dataquality.datamasking.functions.Function;

public class FunctionFactory {

    @SuppressWarnings("unchecked")
    public <T> Function<T> getFunction(FunctionType type, int javaType)
            throws InstantiationException, IllegalAccessException {
        return (Function<T>) new Function<Object>(type, javaType);
    }
}
