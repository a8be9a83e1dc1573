/*
 * Walks a parsed expression tree and returns an AvroExprValue from each visit method, building a
 * node's value from the values of its children. Literals wrap their token text with a target
 * class, locations read the element value property, and variables read a local map. Operators
 * combine child values through AvroExprValue methods, and AND and OR skip their right side when
 * the left side decides the result. Function calls go to a special function, then a registered
 * function, then a JavaFunction, in that order. Global and element properties are copied in by
 * setters before a visit and read back afterwards through getters, because special functions
 * receive the visitor's own stores.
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
import org.talend.transform.expression.language.AvroExprParser.*;

public class AvroExprInterpreterVisitor extends AvroExprVisitor<AvroExprValue> {

    /**
     * The visitor's own stores: setters copy values into these final fields rather than replacing
     * them, and special functions get direct access to the global map and the element properties.
     */
    private final Map<String, Object> _globalProperties  = new HashMap<>();
    /**
     * Returned live to subclasses by getVariableValues. The code shown here only reads it in
     * visitVariable and empties it in cleanUp.
     */
    private final Map<String, Object> _variableValues    = new HashMap<>();
    private final ElementProperties   _elementProperties = new ElementProperties();

    private static final Logger _log           = LoggerFactory.getLogger(AvroExprInterpreterVisitor.class);
    /**
     * Logged as the right operand when AND or OR returns early without evaluating the right side.
     */
    private static final AvroExprValue NOT_EVALUATED = new AvroExprValue("Not evaluated");

    public AvroExprInterpreterVisitor(AvroExprParser parser) {
        super(parser);
    }

    public void setGlobalProperties(Map<String, Object> properties) {
        // Clearing first means no entry from an earlier evaluation survives alongside the new
        // ones.
        _globalProperties.clear();
        _globalProperties.putAll(properties);
    }

    public Map<String, Object> getGlobalProperties() {
        // Returns a read-only view, not a snapshot, so it shows any later changes made during a
        // visit.
        return Collections.unmodifiableMap(_globalProperties);
    }

    public void setElementProperties(ElementProperties properties) {
        _elementProperties.reset(properties);
    }

    public ElementProperties getElementProperties() {
       // Callers get a copy from getACopy, not the visitor's live store.
       return _elementProperties.getACopy();
    }

    /**
     * @return current map of Variables (Name, value)
     */
    protected Map<String, Object> getVariableValues() {
        return _variableValues;
    }

    @Override
    public AvroExprValue visitParens(ParensContext ctx) {
        // Parentheses only group, so the inner value is returned unchanged.
        return ctx.expr().accept(this);
    }

    @Override
    public AvroExprValue visitNotExpr(NotExprContext ctx) {
        AvroExprValue value = ctx.expr().accept(this);
        AvroExprValue notValue = value.not();
        if ( _log.isDebugEnabled() ) {
            _log.debug("not({}) = {}",value, notValue);
        }
        return notValue;
    }

    @Override
    public AvroExprValue visitAddExpr(AddExprContext ctx) {
        AvroExprValue result = null;
        // Both operands are evaluated, left then right, before the operator is examined. The
        // operator token's type picks add or subtract, and any other type yields a value wrapping
        // null.
        AvroExprValue value1 = evaluateFirstChildExpr(ctx);
        AvroExprValue value2 = evaluateSecondChildExpr(ctx);

        switch (ctx.op.getType()) {
        case 43:
            result = value1.add(value2);
            break;
        case 44:
            result = value1.subtract(value2);
            break;
        default:
            result = new AvroExprValue(null);
        }
        // The guard skips building the token text in logOp when debug logging is off.
        if ( _log.isDebugEnabled() ) {
            logOp(value1, ctx.op, value2, result);
        }

        return result;
    }

    @Override
    public AvroExprValue visitOrExpr(OrExprContext ctx) {
        AvroExprValue result = null;
        // The left operand is evaluated first. When it is true the right one is never evaluated,
        // so function calls inside it do not run.
        AvroExprValue value1 = evaluateFirstChildExpr(ctx);

        //If value1 is true, then we can return it without evaluating value2
        if ( value1.booleanValue() ) {
            result = value1;
            if ( _log.isDebugEnabled() ) {
                logOp(value1, ctx.OR().getSymbol(), NOT_EVALUATED, result);
            }
        } else {
            AvroExprValue value2 = evaluateSecondChildExpr(ctx);
            // This branch is reached only when the left value is false, so the result depends on
            // what AvroExprValue.or gives for the right value.
            result = value1.or(value2);
            if ( _log.isDebugEnabled() ) {
                logOp(value1, ctx.OR().getSymbol(), value2, result);
            }
        }

        return result;
    }

    @Override
    public AvroExprValue visitMultExpr(MultExprContext ctx) {
        AvroExprValue result = null;
        AvroExprValue value1 = evaluateFirstChildExpr(ctx);
        AvroExprValue value2 = evaluateSecondChildExpr(ctx);

        // The operator token's type picks multiply, divide or remainder. Any other type yields a
        // value wrapping null instead of throwing.
        switch (ctx.op.getType()) {
        case 45:
            result = value1.multiply(value2);
            break;
        case 41:
            result = value1.divide(value2);
            break;
        case 55:
            result = value1.remainder(value2);
            break;
        default:
            result = new AvroExprValue(null);
        }

        if ( _log.isDebugEnabled() ) {
            logOp(value1, ctx.op, value2, result);
        }

        return result;
    }

    @Override
    public AvroExprValue visitAndExpr(AndExprContext ctx) {
        AvroExprValue result = null;
        // As in visitOrExpr, the left side goes first. A false left side skips the right
        // entirely.
        AvroExprValue value1 = evaluateFirstChildExpr(ctx);

        //If value1 is false, then we can return it without evaluating value2
        if ( !value1.booleanValue() ) {
            result = value1;
            if ( _log.isDebugEnabled() ) {
                logOp(value1, ctx.AND().getSymbol(), NOT_EVALUATED, result);
            }
        } else {
            // This branch runs only when the left value is true, so the right side's function
            // calls run only here.
            AvroExprValue value2 = evaluateSecondChildExpr(ctx);
            result = value1.and(value2);
            if ( _log.isDebugEnabled() ) {
                logOp(value1, ctx.AND().getSymbol(), value2, result);
            }
        }

        return result;
    }

    @Override
    public AvroExprValue visitCompExpr(CompExprContext ctx) {
        AvroExprValue result = null;
        AvroExprValue value1 = evaluateFirstChildExpr(ctx);
        AvroExprValue value2 = evaluateSecondChildExpr(ctx);

        switch (ctx.op.getType()) {
        case 46:
            // This is AvroExprValue's own comparison, which returns an AvroExprValue, not
            // Object.equals with its boolean.
            result = value1.equals(value2);
            break;
        case 51:
            result = value1.greaterOrEquals(value2);
            break;
        case 52:
            result = value1.greaterThen(value2);
            break;
        case 50:
            result = value1.lowerOrEquals(value2);
            break;
        case 49:
            result = value1.lowerThen(value2);
            break;
        case 48:
            result = value1.notEquals(value2);
            break;
        default:
            // A token type not listed above gives a value wrapping null rather than an error.
            result = new AvroExprValue(null);
        }

        if ( _log.isDebugEnabled() ) {
            logOp(value1, ctx.op, value2, result);
        }

        return result;
    }

    @Override
    public AvroExprValue visitBooleanLiteral(BooleanLiteralContext ctx) {
        // The raw token text and the target class are both handed to AvroExprValue, which does the
        // conversion from text.
        AvroExprValue result = new AvroExprValue(ctx.getText(), Boolean.class);
        if ( _log.isDebugEnabled() ) {
            _log.debug("visit booleanLiteral {}",result);
        }
        return result;
    }

     @Override
     public AvroExprValue visitBytesLiteral(BytesLiteralContext ctx) {
         AvroExprValue result = new AvroExprValue(ctx.getText(), byte[].class);
         if ( _log.isDebugEnabled() ) {
             _log.debug("visit bytesLiteral {}",result);
         }
         return result;
     }

     @Override
     public AvroExprValue visitLongLiteral(LongLiteralContext ctx) {
         AvroExprValue result = new AvroExprValue(ctx.getText(), Long.class);
         if ( _log.isDebugEnabled() ) {
             _log.debug("visit longLiteral {}",result);
         }
         return result;
     }

     @Override
     public AvroExprValue visitDateLiteral(DateLiteralContext ctx) {
         AvroExprValue result = new AvroExprValue(ctx.getText(), LocalDate.class);
         if ( _log.isDebugEnabled() ) {
             _log.debug("visit dateLiteral {}",result);
         }
         return result;
     }

     @Override
     public AvroExprValue visitDateTimeLiteral(DateTimeLiteralContext ctx) {
         AvroExprValue result = new AvroExprValue(ctx.getText(), OffsetDateTime.class);
         if ( _log.isDebugEnabled() ) {
             _log.debug("visit dateTimeLiteral {}",result);
         }
         return result;
     }

    @Override
    public AvroExprValue visitDoubleLiteral(DoubleLiteralContext ctx) {
        AvroExprValue result = new AvroExprValue(ctx.getText(), Double.class);
        if ( _log.isDebugEnabled() ) {
            _log.debug("visit doubleLiteral {}",result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitStringLiteral(StringLiteralContext ctx) {
        AvroExprValue result = new AvroExprValue(ctx.getText(), String.class);
        if ( _log.isDebugEnabled() ) {
            _log.debug("visit stringLiteral {}",result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitTimeLiteral(TimeLiteralContext ctx) {
        AvroExprValue result = new AvroExprValue(ctx.getText(), LocalTime.class);
        if ( _log.isDebugEnabled() ) {
            _log.debug("visit timeLiteral {}",result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitNullLiteral(NullLiteralContext ctx) {
        // Wraps a null value, the same form the operator methods return for an unknown token type.
        AvroExprValue result = new AvroExprValue(null);
        if ( _log.isDebugEnabled() ) {
            _log.debug("pushed nullLiteral {}",result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitAvroLocation(AvroLocationContext ctx) {
        // The location's full text is the element key, and the property read is the one
        // AvroExprInterpreter.setOperandValues fills.
        Object value = _elementProperties.getElemProperty(ctx.getText(), "talend.element.property.key.value");
        AvroExprValue result = new AvroExprValue(value);
        if ( _log.isDebugEnabled() ) {
            _log.debug("visit avroLocation {}",result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitVariable(AvroExprParser.VariableContext ctx) {
        // A name that is not in the map gives null from HashMap.get, so an unset variable
        // evaluates to a value wrapping null.
        Object value = _variableValues.get(ctx.getText());
        AvroExprValue result = new AvroExprValue(value);
        if ( _log.isDebugEnabled() ) {
            _log.debug("visit variable {}",result);
        }
        return result;
    }

    @Override
    public AvroExprValue visitCastAs(AvroExprParser.CastAsContext ctx) {
        AvroExprParser.AtomContext atom = ctx.atom();
        // The operand is evaluated before the conversion is attempted, so its side effects happen
        // even if the cast fails.
        AvroExprValue value = atom.accept(this);
        AvroExprParser.CastAsTypeContext castAsType = ctx.castAsType();
        AvroExprValue result = null;
        try{
            result = convert(value, castAsType.type.getType());
            if ( _log.isDebugEnabled() ) {
                _log.debug("cast from {} to {}", value, result);
            }
        }catch(Exception e){
            signalException(e, ctx);
            result = value;
        }
        return result;
    }

    /**
     * Evaluates arguments for a function call
     *
     * @param ctx function call parse context
     * @return array of arguments
     */
    protected AvroExprValue[] evaluateArguments(FunctionCallContext ctx) {
        // Arguments are evaluated left to right into an array sized by the argument count. A call
        // with no argument list gives an empty array.
        int nbrOfArgs = getNumberOfArguments(ctx);
        ArgListContext argListCtx = ctx.argList();
        AvroExprValue[] args = new AvroExprValue[nbrOfArgs];
        for (int i = 0; i < nbrOfArgs; i++) {
            args[i] = argListCtx.atom(i).accept(this);
        }
        return args;
    }

    @Override
    public AvroExprValue visitFunctionCall(FunctionCallContext ctx) {
        String functionName = ctx.function().getText();
        // Special functions are checked before any argument is evaluated, because some of them
        // evaluate their own arguments.
        if (SpecialFunction.isSpecialFunction(functionName)) {
            return visitSpecialFunction(SpecialFunction.get(functionName), ctx);
        }

        AvroExprValue[] args = evaluateArguments(ctx);
        AvroExprValue result = null;
        // A registered function is found regardless of case, because AvroExprFunctions lowercases
        // names both when registering and when looking up. A name it does not know falls through
        // to JavaFunction.
        if (AvroExprFunctions.isDefinedFunction(functionName)) {
            result = AvroExprFunctions.call(functionName, args);
        } else {
            JavaFunction javaFunction = new JavaFunction(functionName);
            result = javaFunction.call(args);
        }

        if ( _log.isDebugEnabled() ) {
            _log.debug("called function {} got {}", functionName, result);
        }
        return result;
    }

    protected Object[] getValues(AvroExprValue[] exprValues) {
        // Unwraps each AvroExprValue to its raw value, keeping the argument order.
        Object[] values = new Object[exprValues.length];
        for (int i = 0; i < exprValues.length; i++) {
            values[i] = exprValues[i].getValue();
        }
        return values;
    }

    protected AvroExprValue visitSpecialFunction(SpecialFunction specialFunction, FunctionCallContext ctx) {
        Object[] args = null;
        ArgListContext argListCtx = ctx.argList();

        // With an evaluator, the function gets the raw argument list and this visitor, so it
        // decides what to evaluate and when. Without one, every argument is evaluated first and
        // then unwrapped.
        if (specialFunction.hasEvaluator()) {
            args = specialFunction.evaluateArguments(argListCtx, this);
        } else {
            args = getValues(evaluateArguments(ctx));
        }

        // The visitor's own element and global stores are passed in directly, not copies, and the
        // raw result is wrapped for the caller.
        Object value = specialFunction.call(_elementProperties, _globalProperties, args);
        return new AvroExprValue(value);
    }

    private int getNumberOfArguments(FunctionCallContext ctx) {
        // A call written with no arguments has no argument list, so the count is 0.
        if(ctx.argList() != null) {
            return ctx.argList().atom().size();
        } else {
            return 0;
        }
    }

    /**
     * Returns value o converted to a type indicated by type.
     * @param o   Value to be converted
     * @param type Target value type
     * @return converted value
     */
    protected AvroExprValue convert(AvroExprValue o, int type) {
        Object r = null;
        // The cast type's token type picks the AvroExprValue accessor. An unlisted type throws
        // IllegalArgumentException, which visitCastAs catches.
        switch (type) {
        case 10:
            r = o.longValue();
            break;
        case 11:
            r = o.doubleValue();
            break;
        case 12:
            r = o.dateTimeValue();
            break;
        case 17:
            r = o.bytesValue();
            break;
        case 13:
            r = o.dateValue();
            break;
        case 14:
            r = o.timeValue();
            break;
        case 15:
            r = o.bigDecimalValue();
            break;
        case 16:
            r = o.booleanValue();
            break;
        case 18:
            r = o.stringValue();
            break;
        default:
            throw new IllegalArgumentException(Messages.getMessage("AvroExprInterpreterVisitor.unsupportedType", type));
        }

        // The converted raw object is wrapped again, so the new value takes its type from the
        // converted Java object.
        return new AvroExprValue(r);
    }

    /**
     * Evaluate left expression.
     *
     * @param ctx parse context
     * @return value of the left child expression
     */
    protected AvroExprValue evaluateFirstChildExpr(AvroExprParser.ExprContext ctx) {
        return evaluateChildExpr(ctx, 0);
    }

    /**
     * Evaluate right expression.
     *
     * @param ctx parse context
     * @return value of the right child expression
     */
    protected AvroExprValue evaluateSecondChildExpr(AvroExprParser.ExprContext ctx) {
        return evaluateChildExpr(ctx, 1);
    }

    /**
     * Evaluate a child expression number {@code index}
     *
     * @param ctx parse context
     * @param index Number of the child expression in the parse tree
     * @return value of the child expression
     */
    protected AvroExprValue evaluateChildExpr(AvroExprParser.ExprContext ctx, int index) {
        // getRuleContext counts only ExprContext children, so index 0 is the left operand and
        // index 1 the right one, whatever operator tokens lie between them.
        AvroExprParser.ExprContext exprContext = ctx.getRuleContext(AvroExprParser.ExprContext.class, index);
        return exprContext.accept(this);
    }

    protected void logOp(AvroExprValue leftValue, Token op, AvroExprValue rightValue, AvroExprValue result) {
        // The four placeholders are filled in order: left value, operator text, right value,
        // result.
        _log.debug("{} {} {} = {}", leftValue, toString(op), rightValue, result);
    }

    public void cleanUp() {
        // Empties all three stores, including the variables that no setter touches, so the visitor
        // can be reused without earlier values leaking into the next evaluation.
        _globalProperties.clear();
        _variableValues.clear();
        _elementProperties.clearAll();
    }

}
