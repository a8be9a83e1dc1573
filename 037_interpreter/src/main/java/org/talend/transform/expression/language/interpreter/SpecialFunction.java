/*
 * Defines the four expression functions that the interpreter handles outside the normal function
 * path. Each one pairs a name with a runtime handler, and two of them also have an argument
 * evaluator that works on the raw syntax tree. A caller looks the name up with get and asks
 * hasEvaluator; if it is true, the evaluator turns the call node into an argument array, which is
 * then passed to call. GET and PUT read and write the shared global properties map, while
 * GET_ELEM_PROP and LOOP_INDEX read per-element properties from ElementProperties, keyed by an
 * Avro location string.
 */
package org.talend.transform.expression.language.interpreter;

import java.util.Map;

import org.talend.transform.expression.language.ExprModelVisitor;
import org.talend.transform.expression.language.Node;
import org.talend.transform.expression.language.NodeType;

/**
 * List of special function that needs special handling
 */
public enum SpecialFunction {

    /**
     * Takes one String key and returns the global map's value for it, or null when the map has no
     * entry.
     */
    GET("get", new GetFunctionHandler()), //
    /**
     * Stores a key and a value in the global map and returns the value, so a put expression yields
     * what it stored.
     */
    PUT("put", new PutFunctionHandler()), //
    /**
     * Takes an element location and a property key; its evaluator keeps the location as raw text
     * instead of evaluating it.
     */
    GET_ELEM_PROP("getElemProp", new GetElemPropFunctionEvaluator(), new GetElemPropFunctionHandler()), //
    /**
     * Takes an input/output flag and an element location, and yields the loop index stored as a
     * property on that element.
     */
    LOOP_INDEX("loopIndex", new LoopIndexFunctionEvaluator(), new LoopIndexHandler());

    private String label;

    /**
     * Can be set to null if the function does not need special evaluation
     */
    private IEvaluator evaluator;

    /**
     * Never null for the declared constants, so call works for every function, unlike
     * evaluateArguments.
     */
    private IHandler handler;

    /**
     * Leaves the evaluator null, which makes hasEvaluator false; GET and PUT are built with this
     * form.
     */
    SpecialFunction(String label, IHandler handler) {
        this(label, null, handler);
    }

    SpecialFunction(String label, IEvaluator evaluator, IHandler handler) {
        this.label = label;
        this.evaluator = evaluator;
        this.handler = handler;
    }

    public String label() {
        return label;
    }

    /**
     * Check if a given function name is a special function.
     * 
     * @see #values()
     */
    public static boolean isSpecialFunction(String functionName) {
        // Delegates to get, so the same case-insensitive match applies, and a null name throws
        // NullPointerException when equalsIgnoreCase is invoked on it.
        if (get(functionName) != null) {
            return true;
        }
        return false;
    }

    /**
     * Finds the function that carrys the given name
     * 
     * @param functionName
     * @return the function that matches the given name (case insensitive comparison). <code>null</code> if no function
     * has been found for.
     */
    public static SpecialFunction get(String functionName) {
        // Scans the four constants in order; for example "LOOPINDEX" and "loopindex" both return
        // LOOP_INDEX, and an unknown name falls through to null.
        for (SpecialFunction func : values()) {
            if (functionName.equalsIgnoreCase(func.label())) {
                return func;
            }
        }
        return null;
    }

    /**
     * @return whether the function handles custom AST evaluation
     */
    public boolean hasEvaluator() {
        // True only for GET_ELEM_PROP and LOOP_INDEX, the constants built with the three-argument
        // constructor.
        if (evaluator != null) {
            return true;
        }
        return false;
    }

    /**
     * Evaluates the arguments of the special function AST-Node.
     * 
     * @return In case of AVRO locations as argument, only the AVRO location as string is
     * returned. For computable arguments, the result of the computation (aka an {@link AvroExprValue}) is returned.
     */
    public Object[] evaluateArguments(Node specialFuncNode, ExprModelVisitor<AvroExprValue> visitor) {
        // Callers must check hasEvaluator first: for GET and PUT the evaluator field is null, and
        // this line throws NullPointerException.
        return evaluator.evaluateArguments(specialFuncNode, visitor);
    }

    /**
     * Calls the special function with evaluated arguments, see {@link #evaluateArguments(Node, ExprModelVisitor)}
     */
    public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args) {
        // Forwards to the handler, which validates the array itself; both property stores are
        // passed to every handler, though each handler reads only one of them.
        return handler.call(elemProperties, globalProperties, args);
    }

    // ----------------------------------------------------------------------------

    private static class GetFunctionHandler implements IHandler {

        /*
         * (non-Javadoc)
         * @see org.talend.transform.expression.language.interpreter.SpecialFunction.IHandler#call(org.talend.transform.
         * expression.language.interpreter.ElementProperties, java.util.Map, java.lang.Object[])
         */
        @Override
        public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args) {
            // Requires exactly one argument, and it must be a String; a null key fails in
            // checkArgumentClass before it reaches the map.
            checkNbrOfArguments(SpecialFunction.GET, args, 1);
            checkArgumentClass(SpecialFunction.GET, args, 0, String.class);
            String key = (String) args[0];
            return globalProperties.get(key);
        }

    }

    /**
     * The value argument is not type-checked, so any object is stored, and an existing entry under
     * the same key is replaced.
     */
    private static class PutFunctionHandler implements IHandler {

        /*
         * (non-Javadoc)
         * @see org.talend.transform.expression.language.interpreter.SpecialFunction.IHandler#call(org.talend.transform.
         * expression.language.interpreter.ElementProperties, java.util.Map, java.lang.Object[])
         */
        @Override
        public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args) {
            checkNbrOfArguments(SpecialFunction.PUT, args, 2);
            checkArgumentClass(SpecialFunction.PUT, args, 0, String.class);
            String key = (String) args[0];
            Object value = args[1];
            globalProperties.put(key, value);
            return value;
        }

    }

    /**
     * Builds the getElemProp argument array straight from the call node, so the first argument is
     * taken as location text rather than computed.
     */
    private static class GetElemPropFunctionEvaluator implements IEvaluator {

        /*
         * (non-Javadoc)
         * @see org.talend.transform.expression.language.interpreter.SpecialFunction.IEvaluator#evaluateArguments(org.
         * talend.transform.expression.language.Node, org.talend.transform.expression.language.ExprModelVisitor)
         */
        @Override
        public Object[] evaluateArguments(Node specialFuncNode, ExprModelVisitor<AvroExprValue> visitor) {
            // The child count is checked first, so the getChild(0) and getChild(1) calls below
            // cannot go out of range.
            if (specialFuncNode.getChildrenSize() != 2) {
                throw new AvroExprException(
                        Messages.getMessage("AvroExprFunction.invalidNbrOfArguments", SpecialFunction.GET_ELEM_PROP.label(), 2));
            }
            Node firstArgNode = specialFuncNode.getChild(0);
            if (firstArgNode.getType() != NodeType.AVRO_LOC) {
                throw new AvroExprException(Messages.getMessage("AvroExprGetElemPropFunction.invalidElemPath"));
            }
            String avroLoc = firstArgNode.getImage();
            String key = ((AvroExprValue) specialFuncNode.getChild(1).accept(visitor)).stringValue();
            return new Object[] { avroLoc, key };
        }
    }

    /**
     * Requires two Strings, location then key, and returns whatever ElementProperties reports for
     * that pair.
     */
    private static class GetElemPropFunctionHandler implements IHandler {

        /*
         * (non-Javadoc)
         * @see org.talend.transform.expression.language.interpreter.SpecialFunction.IHandler#call(org.talend.transform.
         * expression.language.interpreter.ElementProperties, java.util.Map, java.lang.Object[])
         */
        @Override
        public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args) {
            checkNbrOfArguments(SpecialFunction.GET_ELEM_PROP, args, 2);
            checkArgumentClass(SpecialFunction.GET_ELEM_PROP, args, 0, String.class);
            checkArgumentClass(SpecialFunction.GET_ELEM_PROP, args, 1, String.class);
            String avroLoc = (String) args[0];
            String key = (String) args[1];
            return elemProperties.getElemProperty(avroLoc, key);
        }
    }

    /**
     * Mirrors the getElemProp evaluator with the order reversed: the flag comes first and is
     * evaluated, and the location comes second and stays as raw text.
     */
    private static class LoopIndexFunctionEvaluator implements IEvaluator {

        /*
         * (non-Javadoc)
         * @see org.talend.transform.expression.language.interpreter.SpecialFunction.IEvaluator#evaluateArguments(org.
         * talend.transform.expression.language.Node, org.talend.transform.expression.language.ExprModelVisitor)
         */
        @Override
        public Object[] evaluateArguments(Node specialFuncNode, ExprModelVisitor<AvroExprValue> visitor) {
            if (specialFuncNode.getChildrenSize() != 2) {
                throw new AvroExprException(
                        Messages.getMessage("AvroExprFunction.invalidNbrOfArguments", SpecialFunction.LOOP_INDEX.label(), 2));
            }
            Node secondArgNode = specialFuncNode.getChild(1);
            if (secondArgNode.getType() != NodeType.AVRO_LOC) {
                throw new AvroExprException(Messages.getMessage("AvroExprGetElemPropFunction.invalidElemPath"));
            }
            String avroLoc = secondArgNode.getImage();
            // The boolean is autoboxed into the array as a Boolean, which is what
            // LoopIndexHandler's class check on index 0 expects.
            boolean isInput = ((AvroExprValue) specialFuncNode.getChild(0).accept(visitor)).booleanValue();
            return new Object[] { isInput, avroLoc };
        }
    }

    /**
     * Reads the loop index stored on the element, using the property key that ElementProperties
     * derives from the input/output flag.
     */
    private static class LoopIndexHandler implements IHandler {

        /*
         * (non-Javadoc)
         * @see org.talend.transform.expression.language.interpreter.SpecialFunction.IHandler#call(org.talend.transform.
         * expression.language.interpreter.ElementProperties, java.util.Map, java.lang.Object[])
         */
        @Override
        public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args) {
            checkNbrOfArguments(SpecialFunction.LOOP_INDEX, args, 2);
            checkArgumentClass(SpecialFunction.LOOP_INDEX, args, 0, Boolean.class);
            checkArgumentClass(SpecialFunction.LOOP_INDEX, args, 1, String.class);
            Boolean isInput = (Boolean) args[0];
            String avroLoc = (String) args[1];
            String loopIndexPtyKey = ElementProperties.getLoopIndexPropertyKey(isInput);
            // Checks for the property first and throws when it is absent, so a missing loop index
            // is an error rather than a returned value.
            if (elemProperties.hasElemProperty(avroLoc, loopIndexPtyKey)) {
                return elemProperties.getElemProperty(avroLoc, loopIndexPtyKey);
            } else {
                throw new AvroExprException(Messages.getMessage("AvroExprLoopIndexFunction.loopIndexNotProvided"));
            }
        }
    }

    private interface IHandler {

        Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args);

    }

    /**
     * Syntax-tree step: turns a special-function call node into the argument array that is later
     * passed to IHandler.call.
     */
    private interface IEvaluator {

        Object[] evaluateArguments(Node specialFuncNode, ExprModelVisitor<AvroExprValue> visitor);

    }

    private static void checkNbrOfArguments(SpecialFunction func, Object[] args, int size) {
        if (args.length != size) {
            throw new AvroExprException(
                    Messages.getMessage("AvroExprFunction.invalidNbrOfArguments", func.label(), size));
        }
    }

    /**
     * Uses isAssignableFrom, so subclasses of the expected class pass; a null argument throws
     * NullPointerException at getClass before any check runs.
     */
    private static void checkArgumentClass(SpecialFunction func, Object[] args, int index, Class<?> expectedClass) {
        Object arg = args[index];
        Class<? extends Object> paramClass = arg.getClass();
        if (!expectedClass.isAssignableFrom(paramClass)) {
            // Example: a Long at index 1 where a String is expected reports index 1 with the
            // simple names Long and String.
            throw new AvroExprException(Messages.getMessage("AvroExprFunction.invalidArgumentClass", func.label(),
                    Integer.valueOf(index), paramClass.getSimpleName(), expectedClass.getSimpleName()));
        }
    }

}
