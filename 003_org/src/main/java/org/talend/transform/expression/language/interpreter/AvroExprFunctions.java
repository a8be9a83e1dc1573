package org.talend.transform.expression.language.interpreter;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Use this class to register Avro Expression Language functions.
 * It also provides an entry point for interpreting functions
 */
public class AvroExprFunctions {
    /**
     * One instance is created when the class is loaded, so the service scan runs once and
     * providers added to the class path afterwards are not seen.
     */
    private static AvroExprFunctions _service = new AvroExprFunctions();
    private transient Map<String, AvroExprFunction> _functions;

    private AvroExprFunctions() {
        loadFunctions();
    }

    /**
     * Load all functions that are declared in the META-INF/services directory
     */
    private void loadFunctions(){
        // Providers are looked up through this class's own class loader, not the thread context
        // loader.
        ServiceLoader<AvroExprFunction> loader = ServiceLoader.load(
                AvroExprFunction.class,
                AvroExprFunctions.class.getClassLoader());
        _functions = new ConcurrentHashMap<>();
        Iterator<AvroExprFunction> funcIter = loader.iterator();
        while (funcIter.hasNext()) {
            AvroExprFunction function = funcIter.next();
            // Keys are lower-cased so lookup ignores case. Two providers whose names differ only
            // in case share one key, and the one loaded last wins.
            _functions.put(function.getName().toLowerCase(), function);
        }
    }

    /**
     * Returns a function with the given name.
     * @param functionName Name of the function
     * @return A function or null if none was found
     */
    private AvroExprFunction getFunction(String functionName) {
        // Lower-cased to match the keys stored by loadFunctions. A null name throws
        // NullPointerException.
        return _functions.get(functionName.toLowerCase());
    }

    /**
     * Executes a function
     * @param functionName Name of the function
     * @param arguments    Arguments to be passed to the function
     * @return The result value of the function
     */
    public static AvroExprValue call(String functionName, AvroExprValue[] arguments){
        AvroExprFunction function = _service.getFunction(functionName);
        if (function == null) {
            throw new AvroExprException(Messages.getMessage("AvroExprFunction.unknownFunction", functionName));
        } else {
            // Functions receive raw values, not wrappers. A null element in arguments throws
            // NullPointerException.
            Object[] parms = new Object[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                parms[i] = arguments[i].getValue();
            }
            return new AvroExprValue(function.call(parms));
        }
    }

    /**
     * Check if the function with the name passed in argument exists. The method checks
     * in the registered avro-expression functions
     * @param functionName Name of the function
     * @return true if function exists or false if it doesn't
     */
    public static boolean isDefinedFunction(String functionName) {
        AvroExprFunction function = _service.getFunction(functionName);
        if (function != null) {
            return true;
        }

        return false;

    }
}
