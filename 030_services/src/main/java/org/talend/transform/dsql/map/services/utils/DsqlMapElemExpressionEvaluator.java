/*
 * Infers the result type of an expression-language tree by walking it as a visitor, where each
 * visit returns a DSQLMapElem describing the value the expression would produce. Literals are
 * typed by their kind, and paths are resolved through the input map context. Function calls are
 * typed by the services' function registry, while subqueries and parameterized calls are handed to
 * an optional external evaluator. Variables read first from assignments recorded earlier in the
 * same walk, so an assignment must be visited before the read that uses it. Operators return null
 * when an operand types as null, and branches are merged with convertToChoiceIfNeededAndAppend.
 */
package org.talend.transform.dsql.map.services.utils;

import static org.talend.maplang.el.parser.model.ELNodeType.CASE;
import static org.talend.maplang.el.parser.model.ELNodeType.CONDITION;
import static org.talend.maplang.el.parser.model.ELNodeType.DEFAULT;
import static org.talend.maplang.el.parser.model.ELNodeType.ELSE;
import static org.talend.maplang.el.parser.model.ELNodeType.HPATH;
import static org.talend.maplang.el.parser.model.ELNodeType.THEN;
import static org.talend.maplang.el.parser.model.ELNodeType.VARIABLE;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ExprModelVisitor;
import org.talend.maplang.mql.interpreter.expr.HPathNode;
import org.talend.maplang.mql.interpreter.expr.MqlHPathNodeWithPredicates;
import org.talend.maplang.mql.interpreter.expr.MqlParameterizedWithCallNode;
import org.talend.maplang.mql.interpreter.expr.SubQueryELNode;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapDecimal;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.DsqlMapServicesException;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.context.DsqlMapContextException;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputDsqlMapElements;
import org.talend.transform.dsql.map.services.functions.DsqlFunctions;

public class DsqlMapElemExpressionEvaluator implements ExprModelVisitor<DSQLMapElem> {

    /**
     * Source of the function registry, the defined variables, and the map passed when branch types
     * are merged.
     */
    private DsqlMapServices dsqlMapServices;

    private InputDsqlMapContext inputMapContext;

    /**
     * When true, defined variables are resolved against this evaluator's input context; otherwise
     * the context-free lookup is used.
     */
    private boolean variableDefinitionContext;

    private DSQLMapElemFactory factory;

    /**
     * Types of variables assigned inside the walked expression, keyed by variable name; it is
     * filled by visitAssignment and kept for the life of this instance.
     */
    private Map<String, DSQLMapElem> temporaryVariableMapElements = new HashMap<>();

    /**
     * Passed to every path lookup in visitHPath, including paths rebuilt from predicated nodes.
     */
    private int evalPathOption = InputDsqlMapContext.NO_OPTION;

    /**
     * When unset, subquery and parameterized-call nodes type as null instead of failing.
     */
    private DsqlMapElemExternalNodeEvaluator externalNodeEvaluator;

    public DsqlMapElemExpressionEvaluator(DsqlMapServices dsqlMapServices, InputDsqlMapContext inputMapContext) {
        this.dsqlMapServices = dsqlMapServices;
        this.inputMapContext = inputMapContext;
        factory = new DSQLMapElemFactory();
    }

    public void setExternalNodeEvaluator(DsqlMapElemExternalNodeEvaluator externalNodeEvaluator) {
        this.externalNodeEvaluator = externalNodeEvaluator;
    }

    public void setVariableDefinitionContext(boolean variableDefinitionContext) {
        this.variableDefinitionContext = variableDefinitionContext;
    }

    protected boolean isVariableDefinitionContext() {
        return variableDefinitionContext;
    }

    protected DsqlFunctions getFunctions() {
        return dsqlMapServices.getDsqlFunctions();
    }

    public int getEvalPathOption() {
        return evalPathOption;
    }

    public void setEvalPathOption(int evalPathOption) {
        this.evalPathOption = evalPathOption;
    }

    public void setDslContent(DslContent dslContent) {}

    @Override
    public DSQLMapElem visitRoot(ELNode rootNode) {
        return visitSingleChild(rootNode);
    }

    @Override
    public DSQLMapElem visitBlock(ELNode blockNode) {
        return visitLastChild(blockNode);
    }

    @Override
    public DSQLMapElem visitLiteral(ELNode literalNode) {
        // Only the literal kind matters, so a null literal types as a string element.
        switch (literalNode.getType()) {
            case STRING_LITERAL:
            case NULL_LITERAL:
                return factory.mapString();
            case BOOLEAN_LITERAL:
                return factory.mapBoolean();
            case DOUBLE_LITERAL:
                return factory.mapDouble();
            case FLOAT_LITERAL:
                return factory.mapFloat();
            case LONG_LITERAL:
                return factory.mapLong();
            case INTEGER_LITERAL:
                return factory.mapInt();
            case DECIMAL_LITERAL:
                // The scale comes from the literal text, so "12.345" gives scale 3; text that
                // BigDecimal cannot parse still yields a decimal element, with no scale set.
                try {
                    BigDecimal decimal = new BigDecimal(literalNode.getImage());
                    DSQLMapDecimal decimalMapElem = factory.mapDecimal();
                    decimalMapElem.setScale(decimal.scale());
                    return decimalMapElem;
                } catch (NumberFormatException e) {
                    return factory.mapDecimal();
                }
            case BYTES_LITERAL:
                return factory.mapBinary();
            default:
                throw new DsqlMapElemExprEvalException(
                        Messages.getMessage("DsqlMapElemExpressionEvaluator.unsupportedLiteral", literalNode.getType()));
        }
    }

    @Override
    public DSQLMapElem visitArray(ELNode arrayNode) {
        // The array is typed by its first item only, and later items are not visited; an empty
        // array literal throws.
        DSQLMapArray arrayMapElem = factory.mapArray();
        DSQLMapElem arrayItem = null;
        if (arrayNode.hasChildren()) {
            arrayItem = arrayNode.getChild(0).accept(this);
            arrayMapElem.setItem(arrayItem);
            return arrayMapElem;
        }
        throw new DsqlMapElemExprEvalException(Messages.getMessage("DsqlMapElemExpressionEvaluator.unknownArrayItem"));
    }

    @Override
    public DSQLMapElem visitCompOp(ELNode compOpNode) {
        // Both operands are visited before the null check, so any assignments inside either side
        // are recorded.
        DSQLMapElem elem1 = evaluateFirstChildExpr(compOpNode);
        DSQLMapElem elem2 = evaluateSecondChildExpr(compOpNode);
        // A null operand means the type is unknown, and the comparison then types as null rather
        // than failing.
        if (elem1 == null || elem2 == null) {
            return null;
        }
        // Any two primitive types are accepted, for example an int compared with a string; all
        // other combinations throw with the node's source range.
        if (elem1.getElemType().isPrimitive() && elem2.getElemType().isPrimitive()) {
            return factory.mapBoolean();
        }
        DsqlMapElemExprEvalException exprEvalException =
                new DsqlMapElemExprEvalException(Messages.getMessage("DsqlMapElemExpressionEvaluator.notComparable"));
        exprEvalException.setRange(compOpNode.getFullRange());
        throw exprEvalException;
    }

    @Override
    public DSQLMapElem visitAddOp(ELNode addOpNode) {
        DSQLMapElem elem1 = evaluateFirstChildExpr(addOpNode);
        DSQLMapElem elem2 = evaluateSecondChildExpr(addOpNode);
        if (elem1 != null && elem2 != null) {
            try {
                // The result type depends on the operator and both operand types; a failure in the
                // arithmetic rules is rethrown with this node's source range.
                return DsqlMapElemUtils.arithmeticOp(factory, addOpNode.getType(), elem1, elem2);
            } catch (DsqlMapServicesException e) {
                DsqlMapElemExprEvalException exprEvalException = new DsqlMapElemExprEvalException(e.getMessage(), e);
                exprEvalException.setRange(addOpNode.getFullRange());
                throw exprEvalException;
            }
        }
        return null;
    }

    @Override
    public DSQLMapElem visitMultOp(ELNode multOpNode) {
        DSQLMapElem elem1 = evaluateFirstChildExpr(multOpNode);
        DSQLMapElem elem2 = evaluateSecondChildExpr(multOpNode);
        if (elem1 != null && elem2 != null) {
            try {
                // Same rule as visitAddOp, with the multiplicative operator passed through.
                return DsqlMapElemUtils.arithmeticOp(factory, multOpNode.getType(), elem1, elem2);
            } catch (DsqlMapServicesException e) {
                DsqlMapElemExprEvalException exprEvalException = new DsqlMapElemExprEvalException(e.getMessage(), e);
                exprEvalException.setRange(multOpNode.getFullRange());
                throw exprEvalException;
            }
        }
        return null;
    }

    @Override
    public DSQLMapElem visitLogicalOp(ELNode logicalOpNode) {
        DSQLMapElem elem1 = evaluateFirstChildExpr(logicalOpNode);
        DSQLMapElem elem2 = evaluateSecondChildExpr(logicalOpNode);
        if (elem1 == null || elem2 == null) {
            return null;
        }
        // Primitive operands are enough, and they need not be boolean.
        if (elem1.getElemType().isPrimitive() && elem2.getElemType().isPrimitive()) {
            return factory.mapBoolean();
        }
        DsqlMapElemExprEvalException exprEvalException =
                new DsqlMapElemExprEvalException(Messages.getMessage("DsqlMapElemExpressionEvaluator.notEvaluableAsBoolean"));
        exprEvalException.setRange(logicalOpNode.getFullRange());
        throw exprEvalException;
    }

    @Override
    public DSQLMapElem visitNot(ELNode notNode) {
        DSQLMapElem elem1 = evaluateFirstChildExpr(notNode);
        if (elem1 == null) {
            return null;
        }
        // Only primitive operands can be negated; others throw with the node's range.
        if (!elem1.getElemType().isPrimitive()) {
            DsqlMapElemExprEvalException exprEvalException =
                    new DsqlMapElemExprEvalException(Messages.getMessage("DsqlMapElemExpressionEvaluator.notEvaluableAsBoolean"));
            exprEvalException.setRange(notNode.getFullRange());
            throw exprEvalException;
        }
        return factory.mapBoolean();
    }

    @Override
    public DSQLMapElem visitAssignment(ELNode assignNode) {
        // The target name comes from the first HPATH or VARIABLE child, and the value is the
        // second child. A later assignment to the same name replaces the earlier type, and the
        // assignment itself types as its value.
        String variable = assignNode.getFirstChild(HPATH, VARIABLE).getImage();
        DSQLMapElem varMapElem = assignNode.getChildren().get(1).accept(this);
        temporaryVariableMapElements.put(variable, varMapElem);
        return varMapElem;
    }

    @Override
    public DSQLMapElem visitVariable(ELNode variableNode) {
        String variable = variableNode.getImage();
        // A local assignment takes precedence over a defined variable of the same name; a name
        // found in neither types as null.
        DSQLMapElem mapElem = temporaryVariableMapElements.get(variable);
        if (mapElem == null && dsqlMapServices.getDsqlVariables().isDefined(variable)) {
            mapElem = evaluateVariable(variable);
        }
        return mapElem;
    }

    protected DSQLMapElem evaluateVariable(String variableName) {
        if (isVariableDefinitionContext()) {
            return dsqlMapServices.getDsqlVariables().getInputMapElement(variableName, inputMapContext);
        } else {
            return dsqlMapServices.getDsqlVariables().getInputMapElement(variableName);
        }
    }

    @Override
    public DSQLMapElem visitHPath(ELNode hPathNode) {
        String path = hPathNode.getImage();
        try {
            // The path must resolve to a single element; a path matching several elements throws
            // an invalid-path error.
            InputDsqlMapElements inputMapElements = inputMapContext.getInputMapElements(path, evalPathOption);
            if (inputMapElements.isMultipleElements()) {
                throw new DsqlMapElemExprEvalException(Messages.getMessage("DsqlMapContext.invalidPath", path));
            }
            return inputMapElements.getMapElem();
        } catch (DsqlMapContextException e) {
            // Context lookup failures are rethrown with the path node's source range.
            DsqlMapElemExprEvalException exprEvalException = new DsqlMapElemExprEvalException(e.getMessage(), e);
            exprEvalException.setRange(hPathNode.getFullRange());
            throw exprEvalException;
        }
    }

    @Override
    public DSQLMapElem visitFunctionCall(ELNode functionNode) {
        String functionName = functionNode.getImage();
        ExprLangFunction function = getFunctions().getFunction(functionName);
        // Java call and constructor names are typed by their declared Java type, without visiting
        // the arguments.
        if (getFunctions().isJavaCall(functionName) || getFunctions().isJavaNew(functionName)) {
            return getFunctions().getJavaFunctionReturnedType(functionName);
        } else if (function instanceof QueryLangFunction) {
            // Each argument is typed in order, and both the nodes and their types are passed, so
            // the returned type can depend on the arguments.
            int size = functionNode.getNbrOfChildren();
            ELNode[] argNodes = new ELNode[size];
            DSQLMapElem[] argTypes = new DSQLMapElem[size];
            for (int i = 0; i < argTypes.length; i++) {
                argNodes[i] = functionNode.getChild(i);
                argTypes[i] = argNodes[i].accept(this);
            }
            return getFunctions().getFunctionReturnedType((QueryLangFunction) function, argTypes, argNodes);
        } else {
            // Any other function is typed by the function alone, without visiting its arguments.
            return getFunctions().getFunctionReturnedType(function);
        }
    }

    @Override
    public DSQLMapElem visitExternal(ELNode externalNode) {
        // Dispatches on the node's runtime class; an external node of any other class throws,
        // naming that class.
        if ((Object) externalNode instanceof SubQueryELNode) {
            return visitSubQuery((SubQueryELNode) (Object) externalNode);
        } else if (externalNode instanceof MqlHPathNodeWithPredicates) {
            return visitHPathNodeWithPredicates((MqlHPathNodeWithPredicates) externalNode);
        } else if (externalNode instanceof MqlParameterizedWithCallNode) {
            return visitParamWithCallNode((MqlParameterizedWithCallNode) externalNode);
        } else {
            throw new DsqlMapElemExprEvalException(Messages.getMessage(
                    "DsqlMapElemExpressionEvaluator.unsupportedExternalNode", externalNode.getClass().getName()));
        }
    }

    protected DSQLMapElem visitSubQuery(SubQueryELNode subQueryNode) {
        return externalNodeEvaluator != null ? externalNodeEvaluator.evaluate(subQueryNode, inputMapContext) : null;
    }

    protected DSQLMapElem visitHPathNodeWithPredicates(MqlHPathNodeWithPredicates hPathNodeWithPredicates) {
        // Every predicate is rendered as "0", so the filtered path becomes a plain path that is
        // resolved like an ordinary HPATH node.
        String path = hPathNodeWithPredicates.getPath(n -> "0");
        HPathNode pathNode = new HPathNode(path);
        return visitHPath(pathNode);
    }

    protected DSQLMapElem visitParamWithCallNode(MqlParameterizedWithCallNode paramWithCallNode) {
        return externalNodeEvaluator != null ? externalNodeEvaluator.evaluate(paramWithCallNode, inputMapContext) : null;
    }

    @Override
    public DSQLMapElem visitIfThenElse(ELNode ifThenElseNode) {
        DSQLMapElem mapElem = null;
        // THEN branches are typed in order: the first gives the starting type, and each later one
        // is merged into it.
        List<ELNode> thenNodes = ifThenElseNode.getChildren(THEN);
        for (ELNode thenNode : thenNodes) {
            DSQLMapElem thenMapElem = thenNode.accept(this);
            if (mapElem == null) { // first
                mapElem = thenMapElem;
            } else {
                mapElem = DsqlMapElemUtils.convertToChoiceIfNeededAndAppend(factory, dsqlMapServices.getDsqlMap(), mapElem,
                        thenMapElem);
            }
        }
        // Without an ELSE, only the THEN branches contribute; with one, its type is merged last.
        ELNode elseNode = ifThenElseNode.getFirstChild(ELSE);
        if (elseNode != null) {
            DSQLMapElem elseMapElem = elseNode.accept(this);
            mapElem = DsqlMapElemUtils.convertToChoiceIfNeededAndAppend(factory, dsqlMapServices.getDsqlMap(), mapElem,
                    elseMapElem);
        }
        return mapElem;
    }

    @Override
    public DSQLMapElem visitSwitchCases(ELNode switchNode) {
        DSQLMapElem mapElem = null;
        ELNode conditionNode = switchNode.getFirstChild(CONDITION);
        // The condition is visited so its assignments and errors take effect, but its type is
        // discarded.
        conditionNode.accept(this);
        List<ELNode> cases = switchNode.getChildren(CASE);
        for (ELNode caseNode : cases) {
            // The second child of each case holds its expressions. All of them are visited, but
            // only the last one types the case; an empty list leaves the case type null.
            List<ELNode> expressions = caseNode.getChildren().get(1).getChildren();
            DSQLMapElem caseMapElem = null;
            for (int i = 0; i < expressions.size(); i++) {
                caseMapElem = expressions.get(i).accept(this);
            }
            if (mapElem == null) { // first
                mapElem = caseMapElem;
            } else {
                mapElem =
                        DsqlMapElemUtils.convertToChoiceIfNeededAndAppend(factory, dsqlMapServices.getDsqlMap(), mapElem,
                                caseMapElem);
            }
        }
        // A DEFAULT branch is merged after all cases.
        ELNode defaultNode = switchNode.getFirstChild(DEFAULT);
        if (defaultNode != null) {
            DSQLMapElem defaultMapElem = defaultNode.accept(this);
            if (mapElem == null) { // necessarily no case
                mapElem = defaultMapElem;
            } else {
                mapElem = DsqlMapElemUtils.convertToChoiceIfNeededAndAppend(factory, dsqlMapServices.getDsqlMap(), mapElem,
                        defaultMapElem);
            }
        }
        return mapElem;
    }

    protected DSQLMapElem visitSingleChild(ELNode node) {
        // The root is typed by its first child only.
        return node.getChild(0).accept(this);
    }

    protected DSQLMapElem visitLastChild(ELNode node) {
        // A block is typed by its last child only. Earlier children are visited first, so their
        // assignments are recorded.
        for (int i = 0; i < node.getNbrOfChildren() - 1; i++) {
            // A block is typed by its last child only; earlier children are visited first so that
            // their assignments are recorded.
            node.getChild(i).accept(this);
        }
        return node.getChild(node.getNbrOfChildren() - 1).accept(this);
    }

    protected DSQLMapElem evaluateFirstChildExpr(ELNode node) {
        // Operators read their operands by position: 0 is the left or only operand.
        return evaluateChildExpr(node, 0);
    }

    protected DSQLMapElem evaluateSecondChildExpr(ELNode node) {
        // Index 1 is the right operand of a binary operator.
        return evaluateChildExpr(node, 1);
    }

    protected DSQLMapElem evaluateChildExpr(ELNode node, int index) {
        ELNode child = node.getChild(index);
        return child.accept(this);
    }

}
