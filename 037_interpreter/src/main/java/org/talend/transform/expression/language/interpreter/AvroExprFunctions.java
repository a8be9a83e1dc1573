/*
 * Finds expression functions registered through Java's ServiceLoader by case-insensitive name and
 * invokes them. The name table is built lazily on first use under double-checked locking, then
 * cached per instance. call unwraps each AvroExprValue argument, passes the raw objects to the
 * function and wraps its result.
 */
package org.talend.transform.expression.language.interpreter;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * use build in java service loader mechanism 
 * to provide a list of function supported by avroexpr. 
 * 
 *
 */
public class AvroExprFunctions {

	/**
	 * Static and shared by every instance, so it also serves as the lock that serializes building
	 * the map.
	 */
	private static final ServiceLoader<AvroExprFunction> _sl = ServiceLoader.load(AvroExprFunction.class);
	
	/**
	 * Volatile so the unlocked first check sees a fully built map.
	 */
	private transient volatile Map<String, AvroExprFunction> _functions;

	protected AvroExprFunction getFunction(String functionName) {
		// as functions are taken from services, the name 
		// are converted to lower case
		return getFunctions().get(functionName.toLowerCase());
	}
	
	
	public Map<String, AvroExprFunction> getFunctions() {
	    if(_functions!=null) {
	        return _functions;
	    }
	    synchronized(_sl) {
    	    if(_functions!=null) {
                return _functions;
            }
    		Map<String, AvroExprFunction> functions = new ConcurrentHashMap<>();
    		// Keys are lower-cased, so when two services share a name ignoring case, the later one
    		// found replaces the earlier.
    		for(AvroExprFunction function : _sl) {
    			functions.put(function.getName().toLowerCase(), function);
    		}
    		_functions = functions;
    		return functions;
	    }		
	}
	
	
	public AvroExprValue call(String functionName, AvroExprValue[] arguments) {
	    AvroExprFunction function = getFunction(functionName);
	    if(function==null) {
	    	throw new AvroExprException(Messages.getMessage("AvroExprFunction.unknownFunction", functionName));
	    }
	    Object[] parms = new Object[arguments.length];
	    for(int i=0;i<arguments.length;i++) {
	        AvroExprValue argument = arguments[i];
            parms[i] = argument.getValue();
        }
	    return new AvroExprValue(function.call(parms));
	}

    public boolean isTalendFunction(String functionName) {
        if(getFunction(functionName)!=null) { 
            return true;
        }
        return false;
    }
}
