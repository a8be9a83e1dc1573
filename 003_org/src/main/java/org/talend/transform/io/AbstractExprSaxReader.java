package org.talend.transform.io;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.expression.language.interpreter.AvroExprInterpreter;
import org.talend.transform.expression.language.interpreter.AvroExprValue;
import org.talend.transform.expression.language.interpreter.ExprParseTree;
import org.talend.transform.io.cache.ParseTreeCache;
import org.talend.transform.schema.SchemaExpressionConstants;

/**
 * <p>
 * The class <b>AbstractExprSaxReader</b> provides a skeleton implementation to define a SaxReader that has the capability to evaluate
 * Avro Expression Language expressions.
 * </p>
 */
public abstract class AbstractExprSaxReader extends AbstractSaxReader
{

	/**
	 * The component logger
	 */
	private final static Logger _log = LoggerFactory.getLogger(AbstractExprSaxReader.class);

	/**
	 * The interpreter for the Talend Avro Expression language
	 */
	private AvroExprInterpreter _exprInterpreter;

	/**
	 * Constructor. Create a new instance of an Avro Expression language interpreter
	 */
	public AbstractExprSaxReader()
	{
		// One interpreter is kept per reader and reused by every evaluate call, which is why
		// evaluate resets it before each use.
		_exprInterpreter = new AvroExprInterpreter();
	}

	/**
	 * Evaluate the given Avro expression
	 * 
	 * context the context used to resolve parameters required by the expression; avroLocation the element the expression
	 * belongs to; expression the expression to be evaluated; expressionKey the property the expression is defined for.
	 */
	protected AvroExprValue evaluate(ExprReaderContext context, String avroLocation, 
					String expression, SchemaExpressionConstants.ExpressionProperty expressionKey)
	{
		// cleaning up the use of the interpreter
		_exprInterpreter.cleanUp();
	
		// Initialize the interpreter with the operands that are required by the given expression.
		_exprInterpreter.setOperandValues(context.getOperandValues());
		// Operands are installed before the cache lookup so that cached and freshly parsed
		// expressions resolve parameters against the same values.
		_exprInterpreter.setOperandOffsets(context.getOperandOffsets());
		
		// get the cache containing the parse tree for the compiled expressions 
		final ParseTreeCache parseTreeCache = context.getParseTreeCache();
		
		// With no cache, the expression text is parsed again on every call.
		if (parseTreeCache == null)
		{
			_exprInterpreter.setInputString(expression);
	
			// evaluate the expression
			return _exprInterpreter.eval();
		}
		else
		{
			// get the pre-compiled parse tree
			ExprParseTree parseTree = parseTreeCache.getExprParseTree(avroLocation, expressionKey.getExprPropKey());
			
			// On a cache miss the text is parsed here, but the tree is not stored back into the
			// cache, so the warning and the parse repeat on every later call for the same key.
			if (parseTree == null) 
			{
				// cache is available but does not provide a parsing tree
				if (_log.isWarnEnabled())
				{
					_log.warn(new StringBuilder()
							.append("A parse tree cache is available in the sax reader context but it does not provide a parse tree for expression ")
							.append(expressionKey.getExprPropKey())
							.append(" on the element ")
							.append(avroLocation).toString());
				}
				parseTree = _exprInterpreter.parse(expression);
			}
			
			// evaluate the expression using the pre compiled parse tree
			return _exprInterpreter.eval(parseTree);
		}
	}

	/**
	 * Evaluate the given Avro expression and convert the result into an int
	 * 
	 * context the context used to resolve parameters required by the expression; avroLocation the element the expression
	 * belongs to; expression the expression to be evaluated; expressionKey the property the expression is defined for.
	 */
	protected Integer evaluateAsInteger(ExprReaderContext context, String avroLocation, 
						String expression, SchemaExpressionConstants.ExpressionProperty expressionKey)
	{
		return evaluate(context, avroLocation, expression, expressionKey).intValue();
	}
	
	
	/**
	 * Evaluate the given Avro expression and convert the result into a boolean.
	 * 
	 * This method is optimized with an early return if the expression is either 'true' or 'false'
	 * 
	 * context the context used to resolve parameters required by the expression; avroLocation the element the expression
	 * belongs to; expression the expression to be evaluated; expressionKey the property the expression is defined for.
	 */
	protected Boolean evaluateAsBoolean(ExprReaderContext context, String avroLocation,
			String expression, SchemaExpressionConstants.ExpressionProperty expressionKey)
	{
		// Only the exact quoted literals 'true' and 'false', single quotes included, skip the
		// interpreter. Unquoted, differently cased or padded text is still evaluated.
		if ("'true'".equals(expression))
		{
			return true;
		}
		if ("'false'".equals(expression))
		{
			return false;
		}

		return evaluate(context, avroLocation, expression, expressionKey).booleanValue();
	}

}
