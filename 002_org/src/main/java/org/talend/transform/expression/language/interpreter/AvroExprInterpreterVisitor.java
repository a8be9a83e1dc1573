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
 * Implementation of the expression language interpreter visitor
 */
public class AvroExprInterpreterVisitor extends AvroExprVisitor<AvroExprValue> {
	
	/**
	 * Global properties
	 */
	private final Map<String, Object> _globalProperties = new HashMap<String, Object>();
	
	/**
	 * Variable values
	 */
	private final Map<String, Object> _variableValues = new HashMap<String, Object>();
	
	/**
	 * Element properties
	 */
	private final ElementProperties _elementProperties = new ElementProperties(); 
	
	/**
	 * Logger
	 */
	private static final Logger _log = LoggerFactory.getLogger(AvroExprInterpreterVisitor.class);
	
	/**
	 * Default value for not evaluated exprressions
	 */
	private static final AvroExprValue NOT_EVALUATED = new AvroExprValue("Not evaluated");

	/**
	 * Constructor
	 * @param parser Parser
	 */
	public AvroExprInterpreterVisitor(AvroExprParser parser) {
		super(parser);
	}
	
	/**
	 * Sets the global properties
	 * @param properties properties
	 */
	public void setGlobalProperties(Map<String, Object> properties) {
		// Replaces rather than merges: earlier entries are dropped, and later changes to the
		// caller's map are not seen. A null map fails in putAll.
		_globalProperties.clear();
		_globalProperties.putAll(properties);
	}
	
	/**
	 * Returns the global properties
	 * @return the global properties
	 */
	public Map<String, Object> getGlobalProperties() {
		// Read-only view of the live map, so it reflects later set or cleanUp calls.
		return Collections.unmodifiableMap(_globalProperties);
	}
	
	/**
	 * Sets the element properties
	 * @param properties Properties
	 */
	public void setElementProperties(ElementProperties properties) {
		_elementProperties.reset(properties);
	}
	
	/**
	 * Returns the element properties
	 * @return the element properties
	 */
	public ElementProperties getElementProperties() {
		return _elementProperties.getACopy();
	}
	
	/**
	 * Returns the variable values
	 * @return the variable values
	 */
	protected Map<String, Object> getVariableValues() {
		// Hands out the live map so that assignments made by subclasses are seen by visitVariable.
		return _variableValues;
	}
	
	@Override
	public AvroExprValue visitParens(ParensContext ctx) {
		return ctx.expr().accept(this);
	}
	
	@Override
	public AvroExprValue visitNotExpr(NotExprContext ctx) {
		AvroExprValue value = ctx.expr().accept(this);
		// do negation
		AvroExprValue notValue = value.not();
		if (_log.isDebugEnabled()) {
			_log.debug("not({}) = {}", value, notValue);
		}
		return notValue;
	}
	
	@Override
	public AvroExprValue visitAddExpr(AddExprContext ctx) {
		// Both operands are always evaluated, left before right.
		AvroExprValue value1 = evaluateFirstChildExpr(ctx);
	    AvroExprValue value2 = evaluateSecondChildExpr(ctx);
	    
	    AvroExprValue result = null;
	    // do depending on op
	    switch (ctx.op.getType()) {
	    case 43:
	        result = value1.add(value2);
	        break;
	    case 44:
	    	result = value1.subtract(value2);
	        break;
	    // An operator token not matched above yields a null value instead of an error.
	    default:
	    	result = new AvroExprValue(null);
	        break;
		}
	    if (_log.isDebugEnabled()) {
			logOp(value1, ctx.op, value2, result);
		}
	    return result;
	}
	
	@Override
	public AvroExprValue visitOrExpr(OrExprContext ctx) {
		AvroExprValue result = null;	
	    // do an optimaztion if first child evaluates to true then no evaluation for second expr needed
		// evaluate first child
		AvroExprValue value1 = evaluateFirstChildExpr(ctx);
		// first operant true?
		if (value1.booleanValue()) {
			// set result to true
			result = value1;
			if (_log.isDebugEnabled()) {
				// NOT_EVALUATED stands in for the skipped right operand so the log line keeps its
				// shape.
				logOp(value1, ctx.OR().getSymbol(), NOT_EVALUATED, result);
			}
		} else {
			// evaluate second child
			AvroExprValue value2 = evaluateSecondChildExpr(ctx);
			result = value1.or(value2);
		    if (_log.isDebugEnabled()) {
				logOp(value1, ctx.OR().getSymbol(), value2, result);
			}
		}
	    return result;
	}
	
	@Override
	public AvroExprValue visitMultExpr(MultExprContext ctx) {
		AvroExprValue value1 = evaluateFirstChildExpr(ctx);
	    AvroExprValue value2 = evaluateSecondChildExpr(ctx);
		
	    AvroExprValue result = null;
	    // do depending on op
	    switch (ctx.op.getType()) {
	    case 45:
	        result = value1.multiply(value2);
	        break;
	    case 55:
	    	result = value1.remainder(value2);
	        break;
	    case 41:
	    	result = value1.divide(value2);
	        break;
	    default:
	    	result = new AvroExprValue(null);
	        break;
		}
	    if (_log.isDebugEnabled()) {
			logOp(value1, ctx.op, value2, result);
		}
	    return result;
	}
	
	@Override
	public AvroExprValue visitAndExpr(AndExprContext ctx) {
		AvroExprValue result = null;	
	    // do an optimaztion, if first child evaluates to false then no evaluation for second expr needed
		// evaluate first child
		AvroExprValue value1 = evaluateFirstChildExpr(ctx);
		// first operant false?
		if (!value1.booleanValue()) {
			// set result to false
			result = value1;
			if (_log.isDebugEnabled()) {
				logOp(value1, ctx.AND().getSymbol(), NOT_EVALUATED, result);
			}
		} else {
			// evaluate second child
			AvroExprValue value2 = evaluateSecondChildExpr(ctx);
			result = value1.and(value2);
		    if (_log.isDebugEnabled()) {
				logOp(value1, ctx.AND().getSymbol(), value2, result);
			}
		}
	    return result;
	}
	
	@Override
	public AvroExprValue visitCompExpr(CompExprContext ctx) {
		AvroExprValue value1 = evaluateFirstChildExpr(ctx);
	    AvroExprValue value2 = evaluateSecondChildExpr(ctx);
	    
	    AvroExprValue result = null;
	    // do depending on op
	    switch (ctx.op.getType()) {
	    case 46:
	        // This equals takes an AvroExprValue and returns an AvroExprValue; it is not
	        // Object.equals.
	        result = value1.equals(value2);
	        break;
	    case 49:
	    	result = value1.lowerThen(value2);
	        break;
	    case 50:
	    	result = value1.lowerOrEquals(value2);
	        break;
	    case 51:
	    	result = value1.greaterOrEquals(value2); 
	        break;
	    case 52:
	    	result = value1.greaterThen(value2);
	        break;
	    case 48:
	    	result = value1.notEquals(value2);
	        break;
	    default:
	    	result = new AvroExprValue(null);
	        break;
		}
	    if (_log.isDebugEnabled()) {
			logOp(value1, ctx.op, value2, result);
		}
	    return result;
	}
	
	@Override
	public AvroExprValue visitBooleanLiteral(BooleanLiteralContext ctx) {
		// The raw token text is passed with its target class; AvroExprValue does the parsing.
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
		AvroExprValue result = new AvroExprValue(null);
		if (_log.isDebugEnabled()) {
			_log.debug("pushed nullLiteral {}", result);
		}
		return result;
	}
	
	@Override
	public AvroExprValue visitAvroLocation(AvroLocationContext ctx) {
		// find the property value
		Object value = _elementProperties.getElemProperty(ctx.getText(),"talend.element.property.key.value");
		AvroExprValue result = new AvroExprValue(value);
		if (_log.isDebugEnabled()) {
			_log.debug("visit avroLocation {}", result);
		}
		return result;
	}

	@Override
	public AvroExprValue visitVariable(VariableContext ctx) {
		// find the variable value
		Object value = _variableValues.get(ctx.getText());
		AvroExprValue result = new AvroExprValue(value);
		if (_log.isDebugEnabled()) {
			_log.debug("visit variable {}", result);
		}
		return result;
	}
	
	@Override
	public AvroExprValue visitCastAs(CastAsContext ctx) {
		// get the atom value
		AtomContext atom = ctx.atom();
		AvroExprValue value = atom.accept(this);
		// get the type
		CastAsTypeContext castAsType = ctx.castAsType();
		// convert
		AvroExprValue result = null;
		try {
			// convert throws IllegalArgumentException for an unsupported type token; that is
			// caught below.
			result = convert(value, castAsType.type.getType());	

			if (_log.isDebugEnabled()) {
				_log.debug("cast from {} to {}", value, result);
			}
		} catch (Exception e) {
			// A failed cast is reported, and the unconverted value is returned so evaluation goes
			// on.
			signalException(e, ctx);
			result = value;
		}
		return result;

	}
	
	/**
	 * Evaluates the arguments of a function call
	 * @param ctx Function call parse context
	 * @return Evaluated values
	 */
	protected AvroExprValue[] evaluateArguments(FunctionCallContext ctx) {
		// evaluate arguments
		int nbrOfArgs = getNumberOfArguments(ctx); // number of args
		// Null when the call has no arguments. The loop below then runs zero times, so it is never
		// dereferenced.
		ArgListContext argListCtx = ctx.argList();
		AvroExprValue[] args = new AvroExprValue[nbrOfArgs];
		for (int i = 0; i < nbrOfArgs; i++) {
			// Only atoms can be arguments. They are evaluated left to right.
			args[i] = argListCtx.atom(i).accept(this);
		}
		return args;
	}
	
	@Override
	public AvroExprValue visitFunctionCall(FunctionCallContext ctx) {
		// check if function
		String functionName = ctx.function().getText();
		// Special functions are checked first and get the raw argument contexts, so they may
		// evaluate arguments their own way or skip them.
		if (SpecialFunction.isSpecialFunction(functionName)) {
			// evaluate special function
			return visitSpecialFunction(SpecialFunction.get(functionName), ctx);
		}
		// evaluate arguments
		AvroExprValue[] args = evaluateArguments(ctx);
		// call function
		AvroExprValue result = null;
		// check if pre-defined function
		if(AvroExprFunctions.isDefinedFunction(functionName)){
			result = AvroExprFunctions.call(functionName, args);
		}
		// is user defined function
		else{
			// A new JavaFunction is built on every call; nothing is cached between calls.
			JavaFunction javaFunction = new JavaFunction(functionName);
			// call function
			result = javaFunction.call(args);
		}
		if (_log.isDebugEnabled()) {
			_log.debug("called function {} got {}", functionName, result);
		}
		return result;
	}
	
	/**
	 * Returns the values of the passed AvroExpr values
	 * @param exprValues Expr values
	 * @return The values
	 */
	protected Object[] getValues(AvroExprValue[] exprValues) {
		Object[] values = new Object[exprValues.length];
		for (int i = 0; i < exprValues.length; i++) {
			// Every element must be non-null, since each is unwrapped to its plain value.
			values[i] = exprValues[i].getValue();
		}
		return values;
	}
	
	/**
	 * Visit special function call
	 * @param specialFunction Special function
	 * @param ctx Context
	 * @return Value for call
	 */
	protected AvroExprValue visitSpecialFunction(SpecialFunction specialFunction, FunctionCallContext ctx) {
		Object[] args = null; 
		ArgListContext argListCtx = ctx.argList();
		if (specialFunction.hasEvaluator()) {
			args = specialFunction.evaluateArguments(argListCtx, this);
		} else {
			// use default evaluator
			args = getValues(evaluateArguments(ctx));
		}
		// Receives the visitor's own property fields, not the copy or read-only view the getters
		// return.
		Object value = specialFunction.call(_elementProperties, _globalProperties, args);
		return new AvroExprValue(value);
	}
	
	/**
	 * Returns the number of arguments for a function call
	 * @param ctx Function call parse context
	 * @return The number of arguments
	 */
	private int getNumberOfArguments(FunctionCallContext ctx) {
		if (ctx.argList() != null) {
			return ctx.argList().atom().size();
		} 
		return 0;
	}
	
	/**
	 * Converts the values to a certain type
	 * @param exprValue Value to convert
	 * @param type Type
	 * @return The converted value
	 */
	protected AvroExprValue convert(AvroExprValue exprValue, int type) {
		Object converted = null;
		switch (type) {
			case 10: {
				converted = exprValue.longValue();
				break;
			}
			case 11: {
				converted = exprValue.doubleValue();
				break;
			}
			case 12: {
				converted = exprValue.dateTimeValue();
				break;
			}
			case 17: {
				converted = exprValue.bytesValue();
				break;
			}
			case 13: {
				converted = exprValue.dateValue();
				break;
			}
			case 14: {
				converted = exprValue.timeValue();
				break;
			}
			case 15: {
				converted = exprValue.bigDecimalValue();
				break;
			}
			case 16: {
				converted = exprValue.booleanValue();
				break;
			}
			case 18: {
				converted = exprValue.stringValue();
				break;
			}
			default: {
				// Thrown for any type token without a case above. visitCastAs catches it and keeps
				// the original value.
				throw new IllegalArgumentException(Messages.getMessage("AvroExprInterpreterVisitor.unsupportedType", type));
			}
		}
		return new AvroExprValue(converted);
	}
	
	/**
	 * Evaluates the first child expression of an expression
	 * @param ctx context of expression
	 * @return value
	 */
	protected AvroExprValue evaluateFirstChildExpr(ExprContext ctx) {
		return evaluateChildExpr(ctx, 0);
	}
	
	/**
	 * Evaluates the second child expression of an expression
	 * @param ctx context of expression
	 * @return value
	 */
	protected AvroExprValue evaluateSecondChildExpr(ExprContext ctx) {
		return evaluateChildExpr(ctx, 1);
	}
	
	/**
	 * Evaluates the child expression of an expression
	 * @param ctx context of expression
	 * @param index Index of child expression to evaluate
	 * @return value
	 */
	protected AvroExprValue evaluateChildExpr(ExprContext ctx, int index) {
		// The index counts only ExprContext children, so operator tokens between them are skipped:
		// 0 is the left operand and 1 the right.
		ExprContext exprContext = ctx.getRuleContext(ExprContext.class, index);
	    return exprContext.accept(this);
	}
	
	/**
	 * Logs the operation
	 * @param leftValue Left value
	 * @param op Operation
	 * @param rightValue Right value
	 * @param result Result
	 */
	protected void logOp(AvroExprValue leftValue, Token op, AvroExprValue rightValue, AvroExprValue result) {
		_log.debug("{} {} {} = {}", leftValue, toString(op), rightValue, result);
	}

	/**
	 * Cleans this visitor 
	 */
	public void cleanUp() {
		// Clears all evaluation state so the visitor can be reused for another element or script.
		_globalProperties.clear();
		_variableValues.clear();
		_elementProperties.clearAll();
	}
}
