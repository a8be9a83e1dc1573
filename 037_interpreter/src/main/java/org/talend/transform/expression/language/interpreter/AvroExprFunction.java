package org.talend.transform.expression.language.interpreter;

/**
 * <p>
 * A functions that must be called within an AvroExpr {@link AvroExprInterpreter}
 * <p>
 * Each function has a name returned by {@link #getName()}.
 * The {@link #call(Object...)} method is called at execution time with the function arguments.
 * 
 * @see AvroExprInterpreter 
 * 
 */
public interface AvroExprFunction {

    /**
     * 
     * @return the name of the function
     */
    public String getName();
    
    /**
     * this method must perform some operation on the given arguments and
     * return (<b>optionally</b>) a result.<br/>
     * 
     * 
     * @param param parameter values
     * @throws AvroExprException in case of error
     * @return an {@link Object}
     */
    public Object call(Object... param) throws AvroExprException;
}
