package org.talend.transform.expression.language.interpreter;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides support to evaluate AvroExpr expressions
 * <p/>
 * <pre>
 * Example:
 * ExprParseTree tree = interpreter.parse(expr);
 * Object res = interpreter.evalAsInteger(tree);
 * </pre>
 */
public class AvroExprInterpreter {

    /**
     * The input, properties and factory persist between calls, and eval writes results back into
     * them. An instance therefore carries state from one evaluation to the next.
     */
    private final InputExpression _input = new InputExpression();
    private Map<String, Object> _globalProperties = new HashMap<>();
    private ElementProperties _elementProperties = new ElementProperties();
    private ExprParseTreeFactory _factory = new ExprParseTreeFactory();

    /**
     * Use this method to change the default parse tree factory. By default this is the {@link ExprParseTreeFactory}.
     *
     * @param factory ParseTree factory
     */
    public void setExprParseTreeFactory(ExprParseTreeFactory factory) {
        _factory = factory;
    }

    /**
     * Sets the expression to be evaluated
     *
     * @param inputString
     * @return this
     */
    public AvroExprInterpreter setInputString(String inputString) {
        _input.setString(inputString);
        return this;
    }

    /**
     * Set values for operands
     *
     * @param values Map with name - values for operands
     * @return this
     */
    public AvroExprInterpreter setOperandValues(Map<String, Object> values) {
        // Replaces only the value property of every element. Offsets and any other properties stay
        // as they are.
        return setOperandPropertyValues("talend.element.property.key.value", values);
    }

    /**
     * Set offsets for operands
     *
     * @param offsets Map with name - offsets for operands
     * @return this
     */
    public AvroExprInterpreter setOperandOffsets(Map<String, Object> offsets) {
        // Replaces only the offset property. Values set through setOperandValues are kept.
        return setOperandPropertyValues("talend.element.property.key.offset", offsets);
    }

    /**
     * Set property values for operands
     *
     * @param property Name of the property
     * @param ptyValues Map with name - values for the property
     * @return this
     */
    public AvroExprInterpreter setOperandPropertyValues(String property, Map<String, Object> ptyValues) {
        // Clearing first means elements missing from ptyValues lose their old entry rather than
        // keeping a stale one.
        _elementProperties.clearPropertyForAllElements(property);
        _elementProperties.addPropertyForElements(property, ptyValues);
        return this;
    }

    /**
     * set elements property values
     *
     * @param properties ElementProperties
     * @return this
     */
    public AvroExprInterpreter setElementProperties(ElementProperties properties) {
        _elementProperties.reset(properties);
        return this;
    }

    /**
     * set global properties values
     *
     * @param properties Map with global  properties
     * @return this
     */
    public AvroExprInterpreter setGlobalProperties(Map<String, Object> properties) {
        // Entries are copied, so later changes to the caller's map do not reach evaluation. A null
        // map throws NullPointerException.
        _globalProperties.clear();
        _globalProperties.putAll(properties);
        return this;
    }

    /**
     * Evaluates an expression as a {@link Boolean}
     *
     * @return value result
     */
    public Boolean evalAsBoolean() {
        // Each no-argument evalAs method parses the current input again. To evaluate one
        // expression repeatedly, parse once and use the overloads that take a tree.
        return eval().booleanValue();
    }

    /**
     * Evaluates an expression as a {@link Integer}
     *
     * @return value result
     */
    public Integer evalAsInteger() {
        return eval().intValue();
    }

    /**
     * Evaluates an expression as a {@link Double}
     *
     * @return value result
     */
    public Double evalAsDouble() {
        return eval().doubleValue();
    }

    /**
     * Evaluates an expression as a {@link Float}
     *
     * @return value result
     */
    public Float evalAsFloat() {
        return eval().floatValue();
    }

    /**
     * Evaluates an expression as a {@link Long}
     *
     * @return value result
     */
    public Long evalAsLong() {
        return eval().longValue();
    }

    /**
     * Evaluates an expression as a {@link String}
     *
     * @return value result
     */
    public String evalAsString() {
        return eval().stringValue();
    }

    /**
     * Evaluates an expression as a {@link BigDecimal}
     *
     * @return value result
     */
    public BigDecimal evalAsBigDecimal() {
        return eval().bigDecimalValue();
    }

    /**
     * Evaluates an expression as a binary
     *
     * @return value result
     */
    public byte[] evalAsBytes() {
        return eval().bytesValue();
    }

    /**
     * Evaluates an expression as a {@link Boolean}
     *
     * @param exprParseTree Tree result for parsing an expression
     * @return value result
     */
    public Boolean evalAsBoolean(ExprParseTree exprParseTree) {
        return eval(exprParseTree).booleanValue();
    }

    /**
     * Evaluates an expression as a {@link Integer}
     *
     * @param exprParseTree Tree result for parsing an expression
     * @return value result
     */
    public Integer evalAsInteger(ExprParseTree exprParseTree) {
        return eval(exprParseTree).intValue();
    }

    /**
     * Evaluates an expression as a {@link Double}
     *
     * @param exprParseTree Tree result for parsing an expression
     * @return value result
     */
    public Double evalAsDouble(ExprParseTree exprParseTree) {
        return eval(exprParseTree).doubleValue();
    }

    /**
     * Evaluates an expression as a {@link Float}
     *
     * @param exprParseTree Tree result for parsing an expression
     * @return value result
     */
    public Float evalAsFloat(ExprParseTree exprParseTree) {
        return eval(exprParseTree).floatValue();
    }

    /**
     * Evaluates an expression as a {@link Long}
     *
     * @param exprParseTree Tree result for parsing an expression
     * @return value result
     */
    public Long evalAsLong(ExprParseTree exprParseTree) {
        return eval(exprParseTree).longValue();
    }

    /**
     * Evaluates an expression as a String
     *
     * @param exprParseTree Tree result for parsing an expression
     * @return value result
     */
    public String evalAsString(ExprParseTree exprParseTree) {
        return eval(exprParseTree).stringValue();
    }

    /**
     * Evaluates an expression as a {@link BigDecimal}
     *
     * @param exprParseTree Tree result for parsing an expression
     * @return value result
     */
    public BigDecimal evalAsBigDecimal(ExprParseTree exprParseTree) {
        return eval(exprParseTree).bigDecimalValue();
    }

    /**
     * Evaluates an expression as a binary
     *
     * @param exprParseTree Tree result for parsing an expression
     * @return value result
     */
    public byte[] evalAsBytes(ExprParseTree exprParseTree) {
        return eval(exprParseTree).bytesValue();
    }

    /**
     * Sets the input string via {@link #setInputString(String)} and parses it
     *
     * @param inputString Expression to parse
     * @return Parsing result
     */
    public ExprParseTree parse(String inputString) {
        // This replaces the stored input, so later no-argument eval calls use this expression.
        setInputString(inputString);
        return parse();
    }

    /**
     * Parse the input string provided by {@link #setInputString(String)}
     *
     * @return Parsing result
     */
    public ExprParseTree parse() {
        // The factory set through setExprParseTreeFactory decides how parsing is done.
        return _factory.createParseTree(_input);
    }

    /**
     * Parse as a tree the input string previously provided by {@link #setInputString} and evaluate this tree.
     *
     * @return Evaluation result
     */
    public AvroExprValue eval() {
        // A new tree is built on every call; nothing is cached.
        ExprParseTree parseTree = parse();
        return eval(parseTree);
    }

    /**
     * Evaluates the parse tree passed as an argument
     *
     * @param exprParseTree a tree result of the parsing of the expression
     * @return value result
     */
    public AvroExprValue eval(ExprParseTree exprParseTree) {
        // A fresh visitor per evaluation starts from the current properties. Its changes are read
        // back afterwards, so the next evaluation sees what this one set.
        AvroStatInterpreterVisitor visitor = new AvroStatInterpreterVisitor(exprParseTree.getParser());
        visitor.setGlobalProperties(_globalProperties);
        visitor.setElementProperties(_elementProperties);
        AvroExprValue value = exprParseTree.visit(visitor);
        // The write-back is reached only if the visit returns normally. When it throws, the
        // properties keep their values from before this call.
        _globalProperties.clear();
        _globalProperties.putAll(visitor.getGlobalProperties());
        // The field now refers to the object the visitor returned, not the one it was given.
        _elementProperties = visitor.getElementProperties();
        return value;
    }

    /**
     * Get a copy of the element properties used during the expression evaluation.
     *
     * @return a copy of the element properties
     */
    public ElementProperties getElementProperties() {
        // A copy is returned so callers cannot alter the state used by the next eval.
        return _elementProperties.getACopy();
    }

    /**
     * Get an unmodifiable Map of the global properties and their values
     *
     * @return an unmodifiable Map
     */
    public Map<String, Object> getGlobalProperties() {
        // This is a read-only view, not a snapshot. The map is cleared and refilled in place, so
        // the view shows the results of later evaluations.
        return Collections.unmodifiableMap(_globalProperties);
    }

    /**
     * Only properties are cleared. The input string and the factory stay in place.
     */
    public void cleanUp() {
        _globalProperties.clear();
        _elementProperties.clearAll();
    }
}
