/*
 * Evaluates a parsed expression by recursive descent. Each visit method makes its child contexts
 * accept this visitor and combines the AvroExprValue results through the value's own operations.
 * Literals are built from the token text and a target class. Element locations read the value
 * property of the element properties, and variables read a map that subclasses fill through
 * getVariableValues. Function calls try special functions first, which also receive both property
 * sets, then built-in functions, then a JavaFunction looked up by name. AND and OR skip the right
 * operand when the left one already decides the result.
 */
package org.talend.transform.expression.language.interpreter;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.antlr.v4.runtime.Token;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.expression.language.AvroExprParser;
import org.talend.transform.expression.language.AvroExprParser.AddExprContext;
import org.talend.transform.expression.language.AvroExprParser.AndExprContext;
import org.talend.transform.expression.language.AvroExprParser.ArgListContext;
import org.talend.transform.expression.language.AvroExprParser.AtomContext;
import org.talend.transform.expression.language.AvroExprParser.AvroLocationContext;
import org.talend.transform.expression.language.AvroExprParser.BooleanLiteralContext;
import org.talend.transform.expression.language.AvroExprParser.BytesLiteralContext;
import org.talend.transform.expression.language.AvroExprParser.CastAsContext;
import org.talend.transform.expression.language.AvroExprParser.CastAsTypeContext;
import org.talend.transform.expression.language.AvroExprParser.CompExprContext;
import org.talend.transform.expression.language.AvroExprParser.DateLiteralContext;
import org.talend.transform.expression.language.AvroExprParser.DateTimeLiteralContext;
import org.talend.transform.expression.language.AvroExprParser.DoubleLiteralContext;
import org.talend.transform.expression.language.AvroExprParser.ExprContext;
import org.talend.transform.expression.language.AvroExprParser.FunctionCallContext;
import org.talend.transform.expression.language.AvroExprParser.LongLiteralContext;
import org.talend.transform.expression.language.AvroExprParser.MultExprContext;
import org.talend.transform.expression.language.AvroExprParser.NotExprContext;
import org.talend.transform.expression.language.AvroExprParser.NullLiteralContext;
import org.talend.transform.expression.language.AvroExprParser.OrExprContext;
import org.talend.transform.expression.language.AvroExprParser.ParensContext;
import org.talend.transform.expression.language.AvroExprParser.StringLiteralContext;
import org.talend.transform.expression.language.AvroExprParser.TimeLiteralContext;
import org.talend.transform.expression.language.AvroExprParser.VariableContext;

/**
 * Visitor for interpreting expression language.
 */
public class AvroExprInterpreterVisitor extends AvroExprVisitor<AvroExprValue> {

    /** Global properties. */
    private final Map<String, Object> _globalProperties = new HashMap<>();

    /** Values of the assigned variables. */
    private final Map<String, Object> _variableValues = new HashMap<>();

    /** Element properties. */
    private final ElementProperties _elementProperties = new ElementProperties();

    /**
     * Every debug call in this class sits behind isDebugEnabled, and logOp is only called from
     * inside such a guard, so value and token formatting is skipped when debug logging is off.
     */
    private static final Logger _log = LoggerFactory.getLogger(AvroExprInterpreterVisitor.class);

    /** Constant for not evaluated results. */
    private static final AvroExprValue NOT_EVALUATED = new AvroExprValue("Not evaluated");

    /**
     * @param parser
     *            the parser that creates the parseTree with its parse context
     */
    public AvroExprInterpreterVisitor(AvroExprParser parser) {
        // The parser kept by the base class is used later by signalException to report errors and
        // by toString(Token) to turn operator tokens into display names.
        super(parser);
    }

    /**
     * Sets global properties.
     * 
     * @param properties
     *            global properties
     */
    public void setGlobalProperties(Map<String, Object> properties) {
        // The map is cleared before putAll so that keys from an earlier setting do not survive.
        // The field is final, so the same map instance is refilled rather than replaced.
        _globalProperties.clear();
        _globalProperties.putAll(properties);
    }

    /**
     * @return global properties
     */
    public Map<String, Object> getGlobalProperties() {
        // The view is backed by the live map, so it changes if this visitor keeps evaluating.
        // AvroExprInterpreter copies the entries out with putAll right after the visit.
        return Collections.unmodifiableMap(_globalProperties);
    }

    /**
     * Sets element properties.
     * 
     * @param properties
     *            element properties
     */
    public void setElementProperties(ElementProperties properties) {
        // reset refills this visitor's own ElementProperties instance; the caller's object is not
        // stored as the field.
        _elementProperties.reset(properties);
    }

    /**
     * @return the elements properties
     */
    public ElementProperties getElementProperties() {
        // The result comes from getACopy on the internal instance, not from the field itself.
        return _elementProperties.getACopy();
    }

    @Override
    public AvroExprValue visitParens(ParensContext ctx) {
        // Parentheses only group, so the inner expression's value is passed through unchanged.
        return ctx.expr().accept(this);
    }

    @Override
    public AvroExprValue visitNotExpr(NotExprContext ctx) {
        // The operand is evaluated first; negation itself is done by AvroExprValue.not.
        AvroExprValue value = ctx.expr().accept(this);
        AvroExprValue notValue = value.not();
        if (_log.isDebugEnabled()) {
            _log.debug("not({}) = {}", value, notValue);
        }
        return notValue;
    }

    @Override
    public AvroExprValue visitAddExpr(AddExprContext ctx) {
        // Both operands are always evaluated, left then right, before the operator is checked;
        // unlike AND and OR there is no short-circuit.
        AvroExprValue result = null;
        AvroExprValue value1 = evaluateFirstChildExpr(ctx);
        AvroExprValue value2 = evaluateSecondChildExpr(ctx);

        // The operator token type selects the operation: for "5 - 2" the type is MINUS and the
        // result is value1.subtract(value2). Any other token type yields a value wrapping null,
        // not an error.
        switch (ctx.op.getType()) {
        case AvroExprParser.PLUS:
            result = value1.add(value2);
            break;
        case AvroExprParser.MINUS:
            result = value1.subtract(value2);
            break;
        default:
            result = new AvroExprValue(null);
        }

        // logOp prints left value, the operator's vocabulary display name, right value and result.
        if (_log.isDebugEnabled()) {
            logOp(value1, ctx.op, value2, result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitOrExpr(OrExprContext ctx) {
        AvroExprValue result = null;
        // Only the left operand is evaluated up front; whether the right one is evaluated depends
        // on it.
        AvroExprValue value1 = evaluateFirstChildExpr(ctx);

        // process only need
        if (value1.booleanValue()) {
            // A true left operand decides OR, so it is returned as it is and the right subtree is
            // never visited. Any function calls or other work in that subtree do not happen.
            result = value1;
            if (_log.isDebugEnabled()) {
                // NOT_EVALUATED stands in the log where the skipped right operand would be
                // printed.
                logOp(value1, ctx.OR()
                        .getSymbol(), NOT_EVALUATED, result);
            }
        } else {
            // The right operand is reached only when the left one is false, and value1.or combines
            // the two.
            AvroExprValue value2 = evaluateSecondChildExpr(ctx);
            result = value1.or(value2);
            if (_log.isDebugEnabled()) {
                logOp(value1, ctx.OR()
                        .getSymbol(), value2, result);
            }
        }

        return result;
    }

    @Override
    public AvroExprValue visitMultExpr(MultExprContext ctx) {
        // As with addition, both operands are evaluated before the operator is inspected.
        AvroExprValue result = null;
        AvroExprValue value1 = evaluateFirstChildExpr(ctx);
        AvroExprValue value2 = evaluateSecondChildExpr(ctx);

        // STAR, SLASH and MOD map to multiply, divide and remainder. How division by zero behaves
        // is left to AvroExprValue, and unknown operators give a null-wrapping value.
        switch (ctx.op.getType()) {
        case AvroExprParser.STAR:
            result = value1.multiply(value2);
            break;
        case AvroExprParser.SLASH:
            result = value1.divide(value2);
            break;
        case AvroExprParser.MOD:
            result = value1.remainder(value2);
            break;
        default:
            result = new AvroExprValue(null);
        }

        if (_log.isDebugEnabled()) {
            logOp(value1, ctx.op, value2, result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitAndExpr(AndExprContext ctx) {
        AvroExprValue result = null;
        // Mirrors OR: the left operand alone is evaluated first.
        AvroExprValue value1 = evaluateFirstChildExpr(ctx);

        // process only need
        if (!value1.booleanValue()) {
            // A false left operand decides AND, so it is returned unchanged and the right subtree
            // is skipped.
            result = value1;
            if (_log.isDebugEnabled()) {
                logOp(value1, ctx.AND()
                        .getSymbol(), NOT_EVALUATED, result);
            }
        } else {
            AvroExprValue value2 = evaluateSecondChildExpr(ctx);
            // value1.and is applied only after the left operand tested true.
            result = value1.and(value2);
            if (_log.isDebugEnabled()) {
                logOp(value1, ctx.AND()
                        .getSymbol(), value2, result);
            }
        }

        return result;
    }

    @Override
    public AvroExprValue visitCompExpr(CompExprContext ctx) {
        AvroExprValue result = null;
        // Both sides are evaluated before the comparison is chosen.
        AvroExprValue value1 = evaluateFirstChildExpr(ctx);
        AvroExprValue value2 = evaluateSecondChildExpr(ctx);

        // Each branch calls an AvroExprValue method that returns an AvroExprValue, not a Java
        // boolean. For EQ this is the equals(AvroExprValue) overload, not Object.equals. For "a <
        // b" the type is LT and lowerThen is used.
        switch (ctx.op.getType()) {
        case AvroExprParser.EQ:
            result = value1.equals(value2);
            break;
        case AvroExprParser.LT:
            result = value1.lowerThen(value2);
            break;
        case AvroExprParser.LE:
            result = value1.lowerOrEquals(value2);
            break;
        case AvroExprParser.GE:
            result = value1.greaterOrEquals(value2);
            break;
        case AvroExprParser.GT:
            result = value1.greaterThen(value2);
            break;
        case AvroExprParser.NE:
            result = value1.notEquals(value2);
            break;
        default:
            result = new AvroExprValue(null);
        }

        if (_log.isDebugEnabled()) {
            logOp(value1, ctx.op, value2, result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitBooleanLiteral(BooleanLiteralContext ctx) {
        // The raw token text is passed together with the target class; turning the text into a
        // Boolean is left to the AvroExprValue constructor. The other literal visitors below
        // follow the same pattern with their own classes.
        AvroExprValue result = new AvroExprValue(ctx.getText(), Boolean.class);
        if (_log.isDebugEnabled()) {
            _log.debug("visit booleanLiteral {}", result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitBytesLiteral(BytesLiteralContext ctx) {
        AvroExprValue result = new AvroExprValue(ctx.getText(), byte[].class);
        if (_log.isDebugEnabled()) {
            _log.debug("visit bytesLiteral {}", result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitLongLiteral(LongLiteralContext ctx) {
        AvroExprValue result = new AvroExprValue(ctx.getText(), Long.class);
        if (_log.isDebugEnabled()) {
            _log.debug("visit longLiteral {}", result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitDateLiteral(DateLiteralContext ctx) {
        AvroExprValue result = new AvroExprValue(ctx.getText(), LocalDate.class);
        if (_log.isDebugEnabled()) {
            _log.debug("visit dateLiteral {}", result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitDateTimeLiteral(DateTimeLiteralContext ctx) {
        AvroExprValue result = new AvroExprValue(ctx.getText(), OffsetDateTime.class);
        if (_log.isDebugEnabled()) {
            _log.debug("visit dateTimeLiteral {}", result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitDoubleLiteral(DoubleLiteralContext ctx) {
        AvroExprValue result = new AvroExprValue(ctx.getText(), Double.class);
        if (_log.isDebugEnabled()) {
            _log.debug("visit doubleLiteral {}", result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitStringLiteral(StringLiteralContext ctx) {
        AvroExprValue result = new AvroExprValue(ctx.getText(), String.class);
        if (_log.isDebugEnabled()) {
            _log.debug("visit stringLiteral {}", result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitTimeLiteral(TimeLiteralContext ctx) {
        AvroExprValue result = new AvroExprValue(ctx.getText(), LocalTime.class);
        if (_log.isDebugEnabled()) {
            _log.debug("visit timeLiteral {}", result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitNullLiteral(NullLiteralContext ctx) {
        // A null literal wraps null with no target class, like the fallback results of the
        // operator switches.
        AvroExprValue result = new AvroExprValue(null);
        if (_log.isDebugEnabled()) {
            _log.debug("pushed nullLiteral {}", result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitAvroLocation(AvroLocationContext ctx) {
        // The whole location text is the element key, and the property read is the same key that
        // AvroExprInterpreter.setOperandValues writes. So operand values given there are what
        // locations evaluate to.
        Object value = _elementProperties.getElemProperty(ctx.getText(), "talend.element.property.key.value");
        AvroExprValue result = new AvroExprValue(value);
        if (_log.isDebugEnabled()) {
            _log.debug("visit avroLocation {}", result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitVariable(VariableContext ctx) {
        // HashMap.get gives null for a name never assigned, so an unknown variable evaluates to a
        // value wrapping null rather than failing.
        Object value = _variableValues.get(ctx.getText());
        AvroExprValue result = new AvroExprValue(value);
        if (_log.isDebugEnabled()) {
            _log.debug("visit variable {}", result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitCastAs(CastAsContext ctx) {
        AtomContext atom = ctx.atom();
        // The atom is evaluated before the cast, so the conversion always works on an already
        // evaluated value.
        AvroExprValue value = atom.accept(this);
        CastAsTypeContext castAsType = ctx.castAsType();
        AvroExprValue result = null;
        try {
            // The token type of the cast's type keyword selects the conversion in convert.
            result = convert(value, castAsType.type.getType());
            if (_log.isDebugEnabled()) {
                _log.debug("cast from {} to {}", value, result);
            }
        } catch (Exception e) {
            // Any exception from the conversion, including the IllegalArgumentException for an
            // unsupported type, is reported to the parser's error listeners at the cast's start
            // token. The uncast value is then returned so that evaluation continues.
            signalException(e, ctx);
            result = value;
        }
        return result;
    }

    /**
     * @param ctx
     *            a function call context
     * @return evaluated arguments
     */
    protected AvroExprValue[] evaluateArguments(FunctionCallContext ctx) {
        // The count is zero when the call has no argument list, so the array is empty rather than
        // null.
        int nbrOfArgs = getNumberOfArguments(ctx);
        ArgListContext argListCtx = ctx.argList();
        AvroExprValue[] args = new AvroExprValue[nbrOfArgs];
        for (int i = 0; i < nbrOfArgs; i++) {
            // Arguments are evaluated one by one, left to right, as atoms, and keep their
            // positions in the array.
            args[i] = argListCtx.atom(i).accept(this);
        }
        return args;
    }

    @Override
    public AvroExprValue visitFunctionCall(FunctionCallContext ctx) {
        // The function name is the context's text as written, and lookups below match on it
        // exactly.
        String functionName = ctx.function().getText();

        // handle special functions differently
        if (SpecialFunction.isSpecialFunction(functionName)) {
            // Special functions are checked before any argument is evaluated, because one with an
            // evaluator decides for itself how its arguments are evaluated.
            return visitSpecialFunction(SpecialFunction.get(functionName), ctx);
        }

        // All arguments of a regular function are evaluated eagerly before the call.
        AvroExprValue[] args = evaluateArguments(ctx);

        AvroExprValue result1 = null;
        // The built-in registry is checked first. A built-in therefore takes precedence over a
        // Java function of the same name, and any other name goes to JavaFunction.
        if (AvroExprFunctions.isDefinedFunction(functionName)) {
            result1 = AvroExprFunctions.call(functionName, args);
        } else {
            JavaFunction javaFunction = new JavaFunction(functionName);
            result1 = javaFunction.call(args);
        }

        if (_log.isDebugEnabled()) {
            _log.debug("called function {} got {}", functionName, result1);
        }
        return result1;
    }

    protected Object[] getValues(AvroExprValue[] exprValues) {
        // Unwraps each AvroExprValue into its raw object, keeping length and order.
        Object[] values = new Object[exprValues.length];
        for (int i = 0; i < exprValues.length; i++) {
            values[i] = exprValues[i].getValue();
        }
        return values;
    }

    /**
     * Special functions are handled differently: they receive the element and global properties.
     * 
     * @param specialFunction
     *            the special function
     * @param ctx
     *            the context
     * @return the value returned by the special function
     */
    protected AvroExprValue visitSpecialFunction(SpecialFunction specialFunction, FunctionCallContext ctx) {
        // With an evaluator, the special function gets the raw argument list and this visitor and
        // evaluates them itself. Otherwise the arguments are evaluated normally and unwrapped into
        // plain objects.
        Object[] args = null;
        ArgListContext argListCtx = ctx.argList();    
        if (specialFunction.hasEvaluator()) {
            args = specialFunction.evaluateArguments(argListCtx, this);
        } else {
            args = getValues(evaluateArguments(ctx));
        }
        // The visitor's own property objects are passed, not copies. Any change the function makes
        // is therefore seen by later nodes and by the getters that AvroExprInterpreter reads after
        // the visit.
        Object value = specialFunction.call(_elementProperties, _globalProperties, args);
        return new AvroExprValue(value);
    }

    /**
     * @param ctx
     *            a function call context
     * @return number of arguments
     */
    private int getNumberOfArguments(FunctionCallContext ctx) {
        // argList is null for a call with no arguments, hence the check before counting atoms.
        if (ctx.argList() != null) {
            return ctx.argList().atom().size();
        }
        return 0;
    }

    /**
     * Converts the first argument value to the second type, throwing an {@link IllegalArgumentException} on an
     * unsupported type.
     * 
     * @param value
     *            the value to convert
     * @param type
     *            the type to convert to
     * @return converted value
     */
    protected AvroExprValue convert(AvroExprValue value, int type) {
        Object result = null;
        // The type token from the cast selects which AvroExprValue accessor performs the
        // conversion. Failures raised by those accessors propagate to visitCastAs.
        switch (type) {
        case AvroExprParser.STRING_TYPE:
            result = value.stringValue();
            break;
        case AvroExprParser.LONG_TYPE:
            result = value.longValue();
            break;
        case AvroExprParser.DOUBLE_TYPE:
            result = value.doubleValue();
            break;
        case AvroExprParser.BOOLEAN_TYPE:
            result = value.booleanValue();
            break;
        case AvroExprParser.DATE_TYPE:
            result = value.dateValue();
            break;
        case AvroExprParser.DATE_TIME_TYPE:
            result = value.dateTimeValue();
            break;
        case AvroExprParser.TIME_TYPE:
            result = value.timeValue();
            break;
        case AvroExprParser.DECIMAL_TYPE:
            result = value.bigDecimalValue();
            break;
        case AvroExprParser.BYTES_TYPE:
            result = value.bytesValue();
            break;
        default:
            // Reached for any token type not listed above; visitCastAs catches it and keeps the
            // original value.
            throw new IllegalArgumentException(
                    Messages.getMessage("AvroExprInterpreterVisitor.unsupportedType", type));
        }
        // The converted object is wrapped again without an explicit class, so the new value's type
        // comes from the object itself.
        return new AvroExprValue(result);
    }

    /**
     * Evaluates the first child expression of context.
     * 
     * @param ctx
     *            the parse context
     * @return the result of the first child evaluation
     */
    protected AvroExprValue evaluateFirstChildExpr(ExprContext ctx) {
        return evaluateChildExpr(ctx, 0);
    }

    /**
     * Evaluates the second child expression of context.
     * 
     * @param ctx
     *            the parse context
     * @return the result of the second child evaluation
     */
    protected AvroExprValue evaluateSecondChildExpr(ExprContext ctx) {
        return evaluateChildExpr(ctx, 1);
    }

    /**
     * Evaluates the child expression of context at the given index.
     * 
     * @param ctx
     *            the parse context
     * @param index
     *            the index of the child expression to evaluate
     * @return the result of the evaluation
     */
    protected AvroExprValue evaluateChildExpr(ExprContext ctx, int index) {
        // getRuleContext counts only children of type ExprContext and skips the operator token.
        // Index 0 is therefore the left operand and 1 the right, even though the token sits
        // between them in the children list.
        ExprContext exprContext = ctx.getRuleContext(ExprContext.class, index);
        return exprContext.accept(this);
    }

    /**
     * Log an operation between two values with result.
     * 
     * @param leftValue
     *            the left value
     * @param op
     *            the operand
     * @param rightValue
     *            the right value
     * @param result
     *            the result of the operation
     */
    protected void logOp(AvroExprValue leftValue, Token op, AvroExprValue rightValue, AvroExprValue result) {
        // toString(op) gives the token type's display name from the parser vocabulary, not the
        // matched text.
        _log.debug("{} {} {} = {}", leftValue, toString(op), rightValue, result);
    }

    /**
     * Empties all data structures (maps, lists, etc.).
     */
    public void cleanUp() {
        // Variable values are cleared only here; the property setters never touch them, so
        // assignments stay visible for as long as the same visitor instance is used.
        _globalProperties.clear();
        _variableValues.clear();
        _elementProperties.clearAll();
    }

    /**
     * Returns the live map, not a view, so subclasses such as the statement visitor write
     * assignments into it directly.
     */
    protected Map<String, Object> getVariableValues() {
        return _variableValues;
    }
}
