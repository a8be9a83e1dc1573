package org.talend.transform.expression.language.interpreter;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;

import org.talend.transform.expression.language.ExprModelVisitor;
import org.talend.transform.expression.language.Node;
import org.talend.transform.expression.language.NodeType;

/**
 * Visitor to evaluate the model of an expression and to return the value of the expression.
 */
public class ExprEvalVisitor implements ExprModelVisitor<AvroExprValue> {

    private final Map<String, Object> _globalProperties;

    private final Map<String, Object> _variableValues;

    private final ElementProperties _elementProperties;

    /**
     * @param globalProperties global properties; passed to special &lt;tdm:&gt;-functions.
     * @param elementProperties properties of the elements referenced by the expression.
     * @param variableValues variable values within the current expression; it will be modified while evaluating the expression.
     */
    public ExprEvalVisitor(Map<String, Object> globalProperties, ElementProperties elementProperties, Map<String, Object> variableValues) {
        this._globalProperties = globalProperties;
        this._elementProperties = elementProperties;
        this._variableValues = variableValues;
    }

    @Override
    public AvroExprValue visitRoot(Node rootNode) {
        return visitChildren(rootNode);
    }

    @Override
    public AvroExprValue visitBlock(Node blockNode) {
        return visitChildren(blockNode);
    }

    @Override
    public AvroExprValue visitLiteral(Node literalNode) {
        NodeType type = literalNode.getType();
        switch (type) {
        case DATE_LITERAL:
            return new AvroExprValue(literalNode.getImage(), LocalDate.class);
        case TIME_LITERAL:
            return new AvroExprValue(literalNode.getImage(), LocalTime.class);
        case DATE_TIME_LITERAL:
            return new AvroExprValue(literalNode.getImage(), OffsetDateTime.class);
        case STRING_LITERAL:
            return new AvroExprValue(literalNode.getImage(), String.class);
        case BOOLEAN_LITERAL:
            return new AvroExprValue(literalNode.getImage(), Boolean.class);
        case DOUBLE_LITERAL:
            return new AvroExprValue(literalNode.getImage(), Double.class);
        case LONG_LITERAL:
            return new AvroExprValue(literalNode.getImage(), Long.class);
        case BYTES_LITERAL:
            return new AvroExprValue(literalNode.getImage(), byte[].class);
        case NULL_LITERAL:
            return new AvroExprValue(null);
        default:
            return new AvroExprValue(null);
        }
    }

    @Override
    public AvroExprValue visitCompOp(Node compOpNode) {
        AvroExprValue value1 = evaluateFirstChildExpr(compOpNode);
        AvroExprValue value2 = evaluateSecondChildExpr(compOpNode);

        AvroExprValue result = null;
        switch(compOpNode.getType()) {
        case EQUAL:
            result = value1.equals(value2);
            break;
        case NOT_EQUAL:
            result = value1.notEquals(value2);
            break;
        case GREATER_THAN:
            result = value1.greaterThen(value2);
            break;
        case GREATER_OR_EQUAL:
            result = value1.greaterOrEquals(value2);
            break;
        case LOWER_THAN:
            result = value1.lowerThen(value2);
            break;
        case LOWER_OR_EQUAL:
            result = value1.lowerOrEquals(value2);
            break;
        default:
            result = new AvroExprValue(null);
        }

        return result;
    }

    @Override
    public AvroExprValue visitAddOp(Node addOpNode) {
        AvroExprValue value1 = evaluateFirstChildExpr(addOpNode);
        AvroExprValue value2 = evaluateSecondChildExpr(addOpNode);

        AvroExprValue result = null;
        switch(addOpNode.getType()) {
        case PLUS:
            result = value1.add(value2);
            break;
        case MINUS:
            result = value1.subtract(value2);
            break;
        default:
            result = new AvroExprValue(null);
        }

        return result;
    }

    @Override
    public AvroExprValue visitMultOp(Node multOpNode) {
        AvroExprValue value1 = evaluateFirstChildExpr(multOpNode);
        AvroExprValue value2 = evaluateSecondChildExpr(multOpNode);

        AvroExprValue result = null;
        switch(multOpNode.getType()) {
        case MULTIPLY:
            result = value1.multiply(value2);
            break;
        case DIVIDE:
            result = value1.divide(value2);
            break;
        case MODULO:
            result = value1.remainder(value2);
            break;
        default:
            result = new AvroExprValue(null);
        }

        return result;
    }

    @Override
    public AvroExprValue visitLogicalOp(Node logicalOpNode) {
        switch(logicalOpNode.getType()) {
        case OR:
            return visitOrExpr(logicalOpNode);
        case AND:
            return visitAndExpr(logicalOpNode);
        default:
            return new AvroExprValue(null);
        }
    }

    protected AvroExprValue visitAndExpr(Node logicalOpNode) {
        AvroExprValue result = null;

        AvroExprValue value1 = evaluateFirstChildExpr(logicalOpNode);
        if (! value1.booleanValue()) {
            // short cut: a logical-AND results in false if just the first expression is false
            // then it does not matter what the expr. 2 returns
            result = value1;
        } else {
            AvroExprValue value2 = evaluateSecondChildExpr(logicalOpNode);
            result = value1.and(value2);
        }

        return result;
    }

    protected AvroExprValue visitOrExpr(Node logicalOpNode) {
        AvroExprValue result = null;

        AvroExprValue value1 = evaluateFirstChildExpr(logicalOpNode);
        if (value1.booleanValue()) {
            // short cut: a logical-OR results in true if just the first expression is true
            // then it does not matter what the expr. 2 returns
            result = value1;
        } else {
            AvroExprValue value2 = evaluateSecondChildExpr(logicalOpNode);
            result = value1.or(value2);
        }

        return result;
    }

    @Override
    public AvroExprValue visitNot(Node notNode) {
        Node node = notNode.getSingleChild();
        AvroExprValue value = node.accept(this);
        return value.not();
    }

    @Override
    public AvroExprValue visitAvroLoc(Node avroLocNode) {
        Object value = _elementProperties.getElemProperty(avroLocNode.getImage(), "talend.element.property.key.value");
        return new AvroExprValue(value);
    }

    @Override
    public AvroExprValue visitVariable(Node variableNode) {
        Object value = _variableValues.get(variableNode.getImage());
        return new AvroExprValue(value);
    }

    @Override
    public AvroExprValue visitTdmFunction(Node tdmFuncNode) {
        String functionName = tdmFuncNode.getImage();

        // special functions may evaluate their arguments on their own
        if (SpecialFunction.isSpecialFunction(functionName)) {
            return visitSpecialFunction(SpecialFunction.get(functionName), tdmFuncNode);
        }

        if (AvroExprFunctions.isDefinedFunction(functionName)) {
            // all functions will get arguments evaluated in a common way
            AvroExprValue[] args = evaluateArguments(tdmFuncNode);
            return AvroExprFunctions.call(functionName, args);
        }

        throw new IllegalArgumentException(Messages.getMessage("ExprEvalVisitor.unknownTDMFunction", functionName));
    }

    protected AvroExprValue visitSpecialFunction(SpecialFunction specialFunction, Node specialFuncNode) {
        Object[] args = null;

        if (specialFunction.hasEvaluator()) {
            // some special functions have inner expression(s) that need to be evaluated in their own context.
            // in that case, the special function has to evaluate the arguments on its own.

            args = specialFunction.evaluateArguments(specialFuncNode, this);
        } else {
            // here just all expr. in the arglist are evaluated and then passed as values.

            args = getValues(evaluateArguments(specialFuncNode));
        }

        Object value = specialFunction.call(_elementProperties, _globalProperties, args);
        return new AvroExprValue(value);
    }

    @Override
    public AvroExprValue visitJavaFunction(Node javaFuncNode) {
        String functionName = javaFuncNode.getImage();
        // functions of the special java namespace look like that:
        // java:my.pack.Class.staticMethod(1, 2)
        if (! functionName.startsWith("java:")) {
            throw new IllegalArgumentException(Messages.getMessage("ExprEvalVisitor.invalidJavaFunction", functionName));
        }

        // all functions will get arguments evaluated in a common way
        AvroExprValue[] args = evaluateArguments(javaFuncNode);

        // the class and method name follow the "java:" prefix
        JavaFunction javaFunction = new JavaFunction(functionName.substring("java:".length()));
        return javaFunction.call(args);
    }

    @Override
    public AvroExprValue visitAssignVariable(Node assignVarNode) {
        String variableName = assignVarNode.getFirstChild(NodeType.VARIABLE).getImage();
        AvroExprValue value = assignVarNode.getChild(1) // child: expr. which is part of the grammar: variable '=' expr
                .accept(this);
        _variableValues.put(variableName, value.getValue());
        return value;
    }

    @Override
    public AvroExprValue visitIfThenElse(Node ifThenElseNode) {
        List<Node> conditionNodes = ifThenElseNode.getChildren(NodeType.CONDITION);
        List<Node> thenNodes = ifThenElseNode.getChildren(NodeType.THEN);

        int size = conditionNodes.size();
        if (size != thenNodes.size()) {
            throw new IllegalArgumentException(Messages.getMessage("ExprEvalVisitor.invalidIfThenElseStat"));
        }

        Node elseNode = ifThenElseNode.getFirstChild(NodeType.ELSE);

        // check all conditions and the first which is true return it's then-branch
        for (int i=0; i < size; i++) {
            if (conditionNodes.get(i) // this is the condition-node
                    .getSingleChild() // this is the boolean-expression
                    .<AvroExprValue>accept(this) // evaluate that expression
                    .booleanValue()) {
                return thenNodes.get(i) // this is the then-node for the condition
                        .getSingleChild() // this is the block of the then-branch; must be single ele.
                        .<AvroExprValue>accept(this); // evaluate that block
            }
        }

        // if no condition is true, return the else-branch if exists
        if (elseNode != null) {
            return elseNode.getSingleChild()
                    .<AvroExprValue>accept(this);
        } else {
            // if else-branch does not exist, return null
            return new AvroExprValue(null);
        }
    }

    @Override
    public AvroExprValue visitSwitchCases(Node switchNode) {
        Node condNode = switchNode.getFirstChild(NodeType.CONDITION);
        AvroExprValue value = condNode
                .getSingleChild() // this is the switch expression
                .<AvroExprValue>accept(this); // evaluate the value

        List<Node> cases = switchNode.getChildren(NodeType.CASE);
        for (Node caseNode : cases) {
            AvroExprValue caseValue = caseNode
                    .getChild(0) // this is the case expression
                    .<AvroExprValue>accept(this);
            if (caseValue.equals(value).booleanValue()) {
                // if case value equal with switch expr value, then evaluate the block and return it's value
                return caseNode
                        .getChild(1) // this is the according block to evaluate
                        .getSingleChild()
                        .<AvroExprValue>accept(this); // evaluate the according block to that case and return its value
            }
        }

        // if no cases matching, then check if default-branch exists
        Node defaultNode = switchNode.getFirstChild(NodeType.DEFAULT);
        if (defaultNode != null) {
            return defaultNode
                    .getSingleChild()
                    .<AvroExprValue>accept(this);
        }

        // if no default-branch and no case matches, then return null
        return new AvroExprValue(null);
    }

    protected AvroExprValue visitChildren(Node node) {
        AvroExprValue value = null;
        for (int i=0; i < node.getChildrenSize(); i++) {
            Node child = node.getChild(i);
            value = child.<AvroExprValue>accept(this);
        }
        return value;
    }

    protected AvroExprValue[] evaluateArguments(Node funcNode) {
        int nbrOfArgs = funcNode.getChildrenSize();
        AvroExprValue[] args = new AvroExprValue[nbrOfArgs];
        for (int i=0; i < nbrOfArgs; i++) {
            args[i] = funcNode.getChild(i).<AvroExprValue>accept(this);
        }
        return args;
    }

    protected AvroExprValue evaluateFirstChildExpr(Node node) {
        return evaluateChildExpr(node, 0);
    }

    protected AvroExprValue evaluateSecondChildExpr(Node node) {
        return evaluateChildExpr(node, 1);
    }

    protected AvroExprValue evaluateChildExpr(Node node, int index) {
        Node child = node.getChild(index);
        return child.<AvroExprValue>accept(this);
    }

    protected Object[] getValues(AvroExprValue[] exprValues) {
        Object[] values = new Object[exprValues.length];
        for (int i=0; i < exprValues.length; i++) {
            values[i] = exprValues[i].getValue();
        }
        return values;
    }

}
