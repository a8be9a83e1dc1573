package org.talend.transform.expression.language.interpreter;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Interpreter for Avro expression language.
 *
 */
public class AvroExprInterpreter {

    private final InputExpression _input = new InputExpression();
    private Map<String, Object> _globalProperties = new HashMap<>();
    private ElementProperties _elementProperties = new ElementProperties();
    private ExprParseTreeFactory _factory = new ExprParseTreeFactory();

    /**
     * Sets the TalendDM expression parse tree factory
     * 
     * @param factory
     *            the parse tree factory
     */
    public void setExprParseTreeFactory(ExprParseTreeFactory factory) {
        _factory = factory;
    }

    /**
     * Sets the expression string.
     * 
     * @param inputString
     *            the expression string
     * @return this avro expression interpreter
     */
    public AvroExprInterpreter setInputString(String inputString) {
        _input.setString(inputString);
        return this;
    }

    /**
     * Sets the operand values of the expression. Those values are retrieved if a value operand is used during the eval
     * call.
     * 
     * @param values
     *            a map of the operand values
     * @return this avro expression interpreter
     */
    public AvroExprInterpreter setOperandValues(Map<String, Object> values) {
        return setOperandPropertyValues("talend.element.property.key.value", values);
    }

    /**
     * Sets the offsets of the element operand for each element.
     * 
     * @param offsets
     *            a map of the offsets
     * @return this avro expression interpreter
     */
    public AvroExprInterpreter setOperandOffsets(Map<String, Object> offsets) {
        return setOperandPropertyValues("talend.element.property.key.offset", offsets);
    }

    /**
     * Sets the values of a property for the element operands. Existing values of this property are cleared first.
     * 
     * @param propertyKey
     *            the key of the property
     * @param propertyValues
     *            a map of the property values for each element operand
     * @return this avro expression interpreter
     */
    public AvroExprInterpreter setOperandPropertyValues(String propertyKey, Map<String, Object> propertyValues) {
        _elementProperties.clearPropertyForAllElements(propertyKey);
        _elementProperties.addPropertyForElements(propertyKey, propertyValues);
        return this;
    }

    /**
     * Sets the element properties.
     * 
     * @param properties
     *            the element properties
     * @return this avro expression interpreter
     */
    public AvroExprInterpreter setElementProperties(ElementProperties properties) {
        _elementProperties.reset(properties);
        return this;
    }

    /**
     * Sets the global properties.
     * 
     * @param properties
     *            the global properties
     * @return this avro expression interpreter
     */
    public AvroExprInterpreter setGlobalProperties(Map<String, Object> properties) {
        _globalProperties.clear();
        _globalProperties.putAll(properties);
        return this;
    }

    /**
     * Parses and evaluates the input expression to get a Boolean.
     * 
     * @return the evaluated boolean value of the expression parse tree
     */
    public Boolean evalAsBoolean() {
        return eval().booleanValue();
    }

    /**
     * Parses and evaluates the input expression to get an Integer.
     * 
     * @return the evaluated integer value of the expression parse tree
     */
    public Integer evalAsInteger() {
        return eval().intValue();
    }

    /**
     * Parses and evaluates the input expression to get a Double.
     * 
     * @return the evaluated double value of the expression parse tree
     */
    public Double evalAsDouble() {
        return eval().doubleValue();
    }

    /**
     * Parses and evaluates the input expression to get a Float.
     * 
     * @return the evaluated float value of the expression parse tree
     */
    public Float evalAsFloat() {
        return eval().floatValue();
    }

    /**
     * Parses and evaluates the input expression to get a Long.
     * 
     * @return the evaluated long value of the expression parse tree
     */
    public Long evalAsLong() {
        return eval().longValue();
    }

    /**
     * Parses and evaluates the input expression to get a String.
     * 
     * @return the evaluated string value of the expression parse tree
     */
    public String evalAsString() {
        return eval().stringValue();
    }

    /**
     * Parses and evaluates the input expression to get a bigDecimal.
     * 
     * @return the evaluated big decimal value of the expression parse tree
     */
    public BigDecimal evalAsBigDecimal() {
        return eval().bigDecimalValue();
    }

    /**
     * Parses and evaluates the input expression to get a bytes array.
     * 
     * @return the evaluated bytes array value of the expression parse tree
     */
    public byte[] evalAsBytes() {
        return eval().bytesValue();
    }

    /**
     * Evaluates the parse tree to get a Boolean.
     * 
     * @param exprParseTree
     *            the expression parse tree
     * @return the evaluated boolean value of the expression parse tree
     */
    public Boolean evalAsBoolean(ExprParseTree exprParseTree) {
        return eval(exprParseTree).booleanValue();
    }

    /**
     * Evaluates the parse tree to get an Integer.
     * 
     * @param exprParseTree
     *            the expression parse tree
     * @return the evaluated integer value of the expression parse tree
     */
    public Integer evalAsInteger(ExprParseTree exprParseTree) {
        return eval(exprParseTree).intValue();
    }

    /**
     * Evaluates the parse tree to get a Double.
     * 
     * @param exprParseTree
     *            the expression parse tree
     * @return the evaluated double value of the expression parse tree
     */
    public Double evalAsDouble(ExprParseTree exprParseTree) {
        return eval(exprParseTree).doubleValue();
    }

    /**
     * Evaluates the parse tree to get a Float.
     * 
     * @param exprParseTree
     *            the expression parse tree
     * @return the evaluated float value of the expression parse tree
     */
    public Float evalAsFloat(ExprParseTree exprParseTree) {
        return eval(exprParseTree).floatValue();
    }

    /**
     * Evaluates the parse tree to get a Long.
     * 
     * @param exprParseTree
     *            the expression parse tree
     * @return the evaluated long value of the expression parse tree
     */
    public Long evalAsLong(ExprParseTree exprParseTree) {
        return eval(exprParseTree).longValue();
    }

    /**
     * Evaluates the parse tree to get a String.
     * 
     * @param exprParseTree
     *            the expression parse tree
     * @return the evaluated string value of the expression parse tree
     */
    public String evalAsString(ExprParseTree exprParseTree) {
        return eval(exprParseTree).stringValue();
    }

    /**
     * Evaluates the parse tree to get a bigDecimal.
     * 
     * @param exprParseTree
     *            the expression parse tree
     * @return the evaluated big decimal value of the expression parse tree
     */
    public BigDecimal evalAsBigDecimal(ExprParseTree exprParseTree) {
        return eval(exprParseTree).bigDecimalValue();
    }

    /**
     * Evaluates the parse tree to get a bytes array.
     * 
     * @param exprParseTree
     *            the expression parse tree
     * @return the evaluated bytes array value of the expression parse tree
     */
    public byte[] evalAsBytes(ExprParseTree exprParseTree) {
        return eval(exprParseTree).bytesValue();
    }

    /**
     * Parses the input expression and returns the TalendDM expression parse tree.
     * 
     * @param inputString
     *            the expression string to parse
     * @return the TalendDM expression parse tree to evaluate
     */
    public ExprParseTree parse(String inputString) {
        setInputString(inputString);
        return parse();
    }

    /**
     * Parses the current input expression and returns the TalendDM expression parse tree.
     * 
     * @return the TalendDM expression parse tree to evaluate
     */
    public ExprParseTree parse() {
        return _factory.createParseTree(_input);
    }

    /**
     * Parses and evaluates the input expression: a parse tree of this expression will be evaluated.
     * 
     * @return the result of the evaluation of the parse tree
     */
    @SuppressWarnings("squid:RedundantThrowsDeclarationCheck")
    public AvroExprValue eval() {
        ExprParseTree parseTree = parse();
        return eval(parseTree);
    }

    /**
     * Evaluates a parse tree.
     * 
     * @param exprParseTree
     *            the parse tree to evaluate
     * @return the result of the evaluation of the parse tree
     */
    @SuppressWarnings("squid:RedundantThrowsDeclarationCheck")
    public AvroExprValue eval(ExprParseTree exprParseTree) {
        AvroStatInterpreterVisitor visitor = new AvroStatInterpreterVisitor(exprParseTree.getParser());

        visitor.setGlobalProperties(_globalProperties);
        visitor.setElementProperties(_elementProperties);

        AvroExprValue value = exprParseTree.visit(visitor);

        // get back properties
        _globalProperties.clear();
        _globalProperties.putAll(visitor.getGlobalProperties());
        _elementProperties = visitor.getElementProperties();
        return value;
    }

    /**
     * @return the elements properties
     */
    public ElementProperties getElementProperties() {
        return _elementProperties.getACopy();
    }

    /**
     * @return the global properties
     */
    public Map<String, Object> getGlobalProperties() {
        return Collections.unmodifiableMap(_globalProperties);
    }

    /**
     * Empties all map and list for element and global properties.
     */
    public void cleanUp() {
        _globalProperties.clear();
        _elementProperties.clearAll();
    }
}
