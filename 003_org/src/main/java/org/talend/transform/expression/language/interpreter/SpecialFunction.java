/*
 * Defines the built-in functions a script can call by name, each able to read or write element
 * properties or a global property map. Names are matched without regard to case. A function may
 * have an evaluator, which turns the raw argument parse nodes into an argument array, and always
 * has a handler, which checks that array and computes the result. getElemProp and loopIndex take
 * an element location as written in the source rather than evaluating it, which is why they need
 * an evaluator.
 */
package org.talend.transform.expression.language.interpreter;

import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.talend.transform.expression.language.AvroExprParser.ArgListContext;
import org.talend.transform.expression.language.AvroExprParser.AtomContext;
import org.talend.transform.expression.language.AvroExprParser.AvroLocationContext;

public enum SpecialFunction {

    /** Function to read a global property */
    GET("get", new GetFunctionHandler()),

    /** Function to update a global property */
    PUT("put", new PutFunctionHandler()),

    /** Function to read an element property */
    GET_ELEM_PROP("getElemProp", new GetElemPropFunctionEvaluator(), new GetElemPropFunctionHandler()),

    /** Function to read the loop index of an input (true) or output (false) element */
    LOOP_INDEX("loopIndex", new LoopIndexFunctionEvaluator(), new LoopIndexHandler());

    private String    label;

    /**
     * Null for get and put, so evaluateArguments must only be called when hasEvaluator() is true.
     */
    private IEvaluator evaluator;

    private IHandler  handler;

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

    public static boolean isSpecialFunction(String functionName) {
        if (get(functionName) != null) {
            return true;
        }
        return false;
    }

    public static SpecialFunction get(String functionName) {
        for (SpecialFunction func : values()) {
            // Both sides are lowercased, so "GETELEMPROP" and "getelemprop" both resolve to
            // GET_ELEM_PROP.
            if (functionName.toLowerCase().equals(func.label().toLowerCase())) {
                return func;
            }
        }
        return null;
    }

    public boolean hasEvaluator() {
        if (evaluator != null) {
            return true;
        }
        return false;
    }

    public Object[] evaluateArguments(ArgListContext ctx, ParseTreeVisitor<AvroExprValue> visitor) {
        return evaluator.evaluateArguments(ctx, visitor);
    }
    
    public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args) {
        return handler.call(elemProperties, globalProperties, args);
    }

    private static class GetFunctionHandler implements IHandler {

        @Override
        public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args) {
            checkNbrOfArguments(GET, args, 1);
            checkArgumentClass(GET, args, 0, String.class);
            String key = (String) args[0];
            // Returns null when the key has never been put.
            return globalProperties.get(key);
        }

    }

    private static class PutFunctionHandler implements IHandler {

        @Override
        public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args) {
            // Only the key's type is checked; the value can be any object, and it is returned so
            // put can sit inside a larger expression.
            checkNbrOfArguments(PUT, args, 2);
            checkArgumentClass(PUT, args, 0, String.class);
            String key = (String) args[0];
            Object value = args[1];
            globalProperties.put(key, value);
            return value;
        }

    }

    private static class GetElemPropFunctionEvaluator implements IEvaluator {

        @Override
        public Object[] evaluateArguments(ArgListContext ctx, ParseTreeVisitor<AvroExprValue> visitor) {
            if (ctx.atom().size() != 2) {
                throw new AvroExprException(Messages.getMessage("AvroExprFunction.invalidNbrOfArguments", GET_ELEM_PROP.label(), 2)); //$NON-NLS-1$
            }
            AtomContext firstArgCtx = ctx.atom(0);
            if (!(firstArgCtx instanceof AvroLocationContext)) {
                throw new AvroExprException(Messages.getMessage("AvroExprGetElemPropFunction.invalidElemPath")); //$NON-NLS-1$
            }
            AvroLocationContext avroLocCtx = (AvroLocationContext) firstArgCtx;
            // The location is taken as raw text, not evaluated, while the key at index 1 is
            // evaluated and turned into a string: getElemProp(loc, "k") gives {"loc", "k"}.
            String avroLoc = avroLocCtx.getText();
            String key = ctx.atom(1).accept(visitor).stringValue();
            return new Object[] { avroLoc, key };
        }

    }

    private static class GetElemPropFunctionHandler implements IHandler {

        @Override
        public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args) {
            checkNbrOfArguments(GET_ELEM_PROP, args, 2);
            checkArgumentClass(GET_ELEM_PROP, args, 0, String.class);
            checkArgumentClass(GET_ELEM_PROP, args, 1, String.class);
            String avroLoc = (String) args[0];
            String key = (String) args[1];
            // Null both for an unknown location or key and for a stored null value.
            return elemProperties.getElemProperty(avroLoc, key);
        }

    }

    private static class LoopIndexFunctionEvaluator implements IEvaluator {

        @Override
        public Object[] evaluateArguments(ArgListContext ctx, ParseTreeVisitor<AvroExprValue> visitor) {
            if (ctx.atom().size() != 2) {
                throw new AvroExprException(Messages.getMessage("AvroExprFunction.invalidNbrOfArguments", LOOP_INDEX.label(), 2)); //$NON-NLS-1$
            }
            // The second argument is the location, taken as written; the first, the input flag, is evaluated.
            if (!(ctx.atom(1) instanceof AvroLocationContext)) {
                throw new AvroExprException(Messages.getMessage("AvroExprGetElemPropFunction.invalidElemPath")); //$NON-NLS-1$
            }
            // Evaluated only after the location check passes; the boolean is autoboxed, which lets
            // the handler's Boolean class check accept it.
            boolean isInput = ctx.atom(0).accept(visitor).booleanValue();
            return new Object[] { isInput, ctx.atom(1).getText() };
        }

    }

    private static class LoopIndexHandler implements IHandler {

        @Override
        public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args) {
            checkNbrOfArguments(LOOP_INDEX, args, 2);
            checkArgumentClass(LOOP_INDEX, args, 0, Boolean.class);
            checkArgumentClass(LOOP_INDEX, args, 1, String.class);
            // true selects ELEMENT_INPUT_LOOP_INDEX and false ELEMENT_OUTPUT_LOOP_INDEX, so
            // loopIndex(true, x) reads x's input loop index.
            String loopIndexPtyKey = ElementProperties.getLoopIndexPropertyKey((Boolean) args[0]);
            String avroLoc = (String) args[1];
            // Checks presence rather than the value for null, so a stored null is returned, while
            // a missing index raises an error instead of yielding null as getElemProp does.
            if (elemProperties.hasElemProperty(avroLoc, loopIndexPtyKey)) {
                return elemProperties.getElemProperty(avroLoc, loopIndexPtyKey);
            }
            throw new AvroExprException(Messages.getMessage("AvroExprLoopIndexFunction.loopIndexNotProvided")); //$NON-NLS-1$
        }

    }

    private static void checkNbrOfArguments(SpecialFunction func, Object[] args, int size) {
        // The count must match exactly; handlers repeat the evaluators' checks because call can be
        // given arguments that did not come from an evaluator.
        if (args.length != size) {
            throw new AvroExprException(
                    Messages.getMessage("AvroExprFunction.invalidNbrOfArguments", func.label(), size)); //$NON-NLS-1$
        }
    }

    private static void checkArgumentClass(SpecialFunction func, Object[] args, int index, Class<?> expectedClass) {
        Object arg = args[index];
        Class<? extends Object> paramClass = arg.getClass();
        // isAssignableFrom also accepts subclasses of the expected class.
        if (!expectedClass.isAssignableFrom(paramClass)) {
            //@formatter:off
            throw new AvroExprException(Messages.getMessage("AvroExprFunction.invalidArgumentClass", //$NON-NLS-1$
                    func.label(), index, paramClass.getSimpleName(), expectedClass.getSimpleName())); 
            //@formatter:on
        }
    }

    private interface IHandler {

        public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args);
    }

    private interface IEvaluator {
        
        public Object[] evaluateArguments(ArgListContext ctx, ParseTreeVisitor<AvroExprValue> visitor);
    }

}
