/*
 * Translates a mapping expression tree of ExprNode objects into an ELNode tree, with DSELGenerator
 * building every output node. The public elNodeFrom(ExprNode) is the entry point: it resolves
 * references and function arguments, sends structural functions (index filters, loop indexes,
 * conditionals, value mappings, choices) to dedicated builders, and passes everything else to a
 * private dispatcher after turning all children into operands. Conversion is depth-first, because
 * each operand is produced by a recursive call back into elNodeFrom. Aggregates have their own
 * entry point, elNodeFromAgFunc, where the aggregated child expression's own arguments start at
 * child 1 instead of 0. An optional OperandHPathProvider and a DSQLVariableGenerator decide how
 * element and map-variable references are named.
 */
package org.talend.transform.map.dsqlgen;

import com.valtano.base.BaseNode;
import com.valtano.transform.expr.ExprElemRefNode;
import com.valtano.transform.expr.ExprFuncArgNode;
import com.valtano.transform.expr.ExprMapElemRefNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.expr.ExprUtils;
import com.valtano.transform.expr.OperandHPathProvider;
import com.valtano.transform.func.FuncNode;
import com.valtano.transform.func.FuncNodeImpl;
import com.valtano.transform.func.functions.AbsNode;
import com.valtano.transform.func.functions.AddToDateTimeNode;
import com.valtano.transform.func.functions.AgConcatNode;
import com.valtano.transform.func.functions.AgNumericNode;
import com.valtano.transform.func.functions.BinaryOpNode;
import com.valtano.transform.func.functions.BooleanNode;
import com.valtano.transform.func.functions.BooleanNotNode;
import com.valtano.transform.func.functions.ChoiceNode;
import com.valtano.transform.func.functions.ChoiceValueNode;
import com.valtano.transform.func.functions.CompareNode;
import com.valtano.transform.func.functions.ConcatFirstPresentNode;
import com.valtano.transform.func.functions.ConcatLastPresentNode;
import com.valtano.transform.func.functions.ConcatNode;
import com.valtano.transform.func.functions.ConstIfBlankNode;
import com.valtano.transform.func.functions.ConstNode;
import com.valtano.transform.func.functions.ContainsNode;
import com.valtano.transform.func.functions.CountNode;
import com.valtano.transform.func.functions.ExtractFromDateTimeNode;
import com.valtano.transform.func.functions.FalseNode;
import com.valtano.transform.func.functions.FormatDateTimeNode;
import com.valtano.transform.func.functions.GetContextVariableNode;
import com.valtano.transform.func.functions.GetCurrentDateTimeNode;
import com.valtano.transform.func.functions.GetElemPropNode;
import com.valtano.transform.func.functions.GetPropNode;
import com.valtano.transform.func.functions.GetVariableNode;
import com.valtano.transform.func.functions.HasValueNode;
import com.valtano.transform.func.functions.IfThenElseNode;
import com.valtano.transform.func.functions.IfThenNode;
import com.valtano.transform.func.functions.IndexOfNode;
import com.valtano.transform.func.functions.IterFilterSingleIndexNode;
import com.valtano.transform.func.functions.IterFixedNode;
import com.valtano.transform.func.functions.IterIndexNode;
import com.valtano.transform.func.functions.JavaNode;
import com.valtano.transform.func.functions.LowerCaseNode;
import com.valtano.transform.func.functions.MapValuesNode;
import com.valtano.transform.func.functions.MatchesNode;
import com.valtano.transform.func.functions.ParseDateTimeNode;
import com.valtano.transform.func.functions.ReplaceNode;
import com.valtano.transform.func.functions.RightAlignNode;
import com.valtano.transform.func.functions.RoundNode;
import com.valtano.transform.func.functions.SetVariableNode;
import com.valtano.transform.func.functions.TranslateNode;
import com.valtano.transform.func.functions.TrimNode;
import com.valtano.transform.func.functions.TrueNode;
import com.valtano.transform.func.functions.UpperCaseNode;
import com.valtano.transform.func.functions.ValueMappingNode;
import com.valtano.transform.func.functions.XPathNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.struct.ElemNode;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.transform.map.dselgen.DSELGenerator;

/**
 * The only mutable state is the operand path provider, which can be replaced through its setter
 * after construction; the other collaborators are fixed once the constructor finishes.
 */
public class DSQLExpressionGenerator extends DSQLGeneratorBase {

    /**
     * Builds every ELNode this class returns, from function nodes, literals, strings and named
     * function calls.
     */
    private final DSELGenerator _dselGenerator = new DSELGenerator();

    /**
     * Used only when an aggregate appears inside an ordinary expression; the string it returns is
     * parsed by _dselGenerator.from(String).
     */
    private final DSQLAgResolver _agResolver;

    /**
     * Null unless the setter is called; when set and it returns a non-null path for an element,
     * that path replaces the one derived from the element's tree position.
     */
    private OperandHPathProvider _operandHPathProvider;

    /**
     * Turns references to non-input map elements into variable names; when it is null, such
     * references throw cannotGenerateOutputMapRef.
     */
    private final DSQLVariableGenerator _variableGenerator;

    /**
     * Creates its own generator context and a resolver whose two methods return null, so nested
     * aggregates reach _dselGenerator.from with a null string in this configuration.
     */
    public DSQLExpressionGenerator() {
        super(new DSQLGeneratorContext());
        _agResolver = new DSQLAgResolver() {

            @Override
            public String agConcatToString(ExprNode exprNode, AgConcatNode func) {
                return null;
            }

            @Override
            public String AgNumericToString(ExprNode exprNode, AgNumericNode func) {
                return null;
            }
        };
        // Runs after super so that getGenContext() returns the context just created, and the
        // variable generator shares it with this instance.
        _variableGenerator = new DSQLVariableGenerator(getGenContext());
    }

    /**
     * Stores the given collaborators unchanged; passing a null variable generator makes output map
     * references fail with an exception.
     */
    public DSQLExpressionGenerator(DSQLGeneratorContext genContext, DSQLAgResolver agResolver,
            DSQLVariableGenerator setVariableGenerator) {
        super(genContext);
        _agResolver = agResolver;
        _variableGenerator = setVariableGenerator;
    }

    /**
     * The reference and argument node checks come first. After them, functions that need the raw
     * child nodes rather than converted operands are matched by function type, and only the final
     * else converts every child before dispatching.
     */
    public ELNode elNodeFrom(ExprNode exprNode) {
        if (exprNode instanceof ExprMapElemRefNode) {
            return getOperand((ExprMapElemRefNode) exprNode);
        } else if (exprNode instanceof ExprElemRefNode) {
            return getOperand((ExprElemRefNode) exprNode);
        } else if (exprNode instanceof ExprFuncArgNode) {
            return getOperand((ExprFuncArgNode) exprNode);
        } else if (exprNode.getFunc() instanceof IterFilterSingleIndexNode) {
            return singleIndexExpression(exprNode, (IterFilterSingleIndexNode) exprNode.getFunc());
        } else if (exprNode.getFunc() instanceof IterIndexNode) {
            return loopIndexExpression(exprNode, (IterIndexNode) exprNode.getFunc());
        } else if (exprNode.getFunc() instanceof AgConcatNode) {
            // Aggregates met here go through the resolver's string form, not through
            // elNodeFromAgFunc, which builds named aggregate calls directly.
            return _dselGenerator.from(_agResolver.agConcatToString(exprNode, (AgConcatNode) exprNode.getFunc()));
        } else if (exprNode.getFunc() instanceof AgNumericNode) {
            return _dselGenerator.from(_agResolver.AgNumericToString(exprNode, (AgNumericNode) exprNode.getFunc()));
        } else if (exprNode.getFunc() instanceof IfThenElseNode) {
            // Children 0, 1 and 2 are converted in order, and the enclosing node is passed as
            // well; the aggregate variant in getAgWithExprOperand reads children 1 to 3 instead.
            return _dselGenerator.from((IfThenElseNode) exprNode.getFunc(), getOperand(exprNode, 0), getOperand(exprNode, 1),
                    getOperand(exprNode, 2), exprNode.getEnclosingNode());
        } else if (exprNode.getFunc() instanceof IfThenNode) {
            return _dselGenerator.from((IfThenNode) exprNode.getFunc(), getOperand(exprNode, 0), getOperand(exprNode, 1));
        } else if (exprNode.getFunc() instanceof MapValuesNode) {
            return mapValuesExpression(exprNode);
        } else if (exprNode.getFunc() instanceof ValueMappingNode) {
            return valuesMappingExpression(exprNode);
        } else if (exprNode.getFunc() instanceof ChoiceNode) {
            // Choice values start at child 0 here, while agChoiceNodeExpression starts at child 1.
            return choiceNodeExpression(exprNode, 0);
        } else {
            return elNodeFrom(exprNode, exprNode.getFunc(), getAllOperands(exprNode));
        }
    }

    /**
     * The operand array lines up with the children the caller chose to convert, so operands[0] is
     * child 0 from elNodeFrom but child 1 from getAgWithExprOperand. Branches that index the array
     * directly need that many operands or throw ArrayIndexOutOfBoundsException. Branches using
     * getOperandOrNull accept missing optional arguments and pass null on.
     */
    private ELNode elNodeFrom(ExprNode exprNode, FuncNode funcNode, ELNode[] operands) {
        if (funcNode instanceof HasValueNode) {
            return _dselGenerator.from((HasValueNode) funcNode, operands[0]);
        } else if (funcNode instanceof BooleanNode) {
            return _dselGenerator.from((BooleanNode) funcNode, operands);
        } else if (funcNode instanceof CompareNode) {
            return _dselGenerator.from((CompareNode) funcNode, operands[0], operands[1]);
        } else if (funcNode instanceof ConstIfBlankNode) {
            return _dselGenerator.from((ConstIfBlankNode) funcNode, operands[0]);
        } else if (funcNode instanceof ConstNode) {
            return _dselGenerator.from((ConstNode) funcNode);
        } else if (funcNode instanceof GetContextVariableNode) {
            return _dselGenerator.from((GetContextVariableNode) funcNode);
        } else if (funcNode instanceof GetVariableNode) {
            return _dselGenerator.from((GetVariableNode) funcNode);
        } else if (funcNode instanceof SetVariableNode) {
            // Returns the first operand's expression as the result; no separate assignment node is
            // built here.
            return operands[0];
        } else if (funcNode instanceof ConcatNode) {
            return _dselGenerator.from((ConcatNode) funcNode, operands);
        } else if (funcNode instanceof ConcatFirstPresentNode) {
            return _dselGenerator.from((ConcatFirstPresentNode) funcNode, operands);
        } else if (funcNode instanceof ConcatLastPresentNode) {
            return _dselGenerator.from((ConcatLastPresentNode) funcNode, operands);
        } else if (funcNode instanceof JavaNode) {
            return _dselGenerator.from((JavaNode) funcNode, operands);
        } else if (funcNode instanceof AbsNode) {
            return _dselGenerator.from((AbsNode) funcNode, operands[0]);
        } else if (funcNode instanceof CountNode) {
            return _dselGenerator.from((CountNode) funcNode, operands[0]);
        } else if (funcNode instanceof BinaryOpNode) {
            return _dselGenerator.from((BinaryOpNode) funcNode, operands[0], operands[1]);
        } else if (funcNode instanceof XPathNode) {
            // The first operand is passed on its own and the rest as an array; with three operands
            // the array holds operands 1 and 2, and with one operand it is empty.
            return _dselGenerator.from((XPathNode) funcNode, operands[0], Arrays.copyOfRange(operands, 1, operands.length));
        } else if (funcNode instanceof GetPropNode) {
            return _dselGenerator.from((GetPropNode) funcNode);
        } else if (funcNode instanceof BooleanNotNode) {
            return _dselGenerator.from((BooleanNotNode) funcNode, operands[0]);
        } else if (funcNode instanceof FalseNode) {
            return _dselGenerator.from((FalseNode) funcNode);
        } else if (funcNode instanceof TrueNode) {
            return _dselGenerator.from((TrueNode) funcNode);
        } else if (funcNode instanceof ContainsNode) {
            // The second argument is optional; if it is absent, null reaches the generator.
            return _dselGenerator.from((ContainsNode) funcNode, operands[0], getOperandOrNull(operands, 1));
        } else if (funcNode instanceof IndexOfNode) {
            return _dselGenerator.from((IndexOfNode) funcNode, operands[0], getOperandOrNull(operands, 1));
        } else if (funcNode instanceof LowerCaseNode) {
            return _dselGenerator.from((LowerCaseNode) funcNode, operands[0]);
        } else if (funcNode instanceof MatchesNode) {
            // The pattern operand is optional and is null when only one operand exists.
            ELNode regExprOperand = getOperandOrNull(operands, 1);
            return _dselGenerator.from((MatchesNode) funcNode, operands[0], regExprOperand);
        } else if (funcNode instanceof ReplaceNode) {
            ELNode regExprOperand = getOperandOrNull(operands, 1);
            return _dselGenerator.from((ReplaceNode) funcNode, operands[0], regExprOperand, getOperandOrNull(operands, 2));
        } else if (funcNode instanceof RightAlignNode) {
            return _dselGenerator.from((RightAlignNode) funcNode, operands[0], getOperandOrNull(operands, 1));
        } else if (funcNode instanceof RoundNode) {
            return _dselGenerator.from((RoundNode) funcNode, operands[0], getOperandOrNull(operands, 1),
                    getOperandOrNull(operands, 2));
        } else if (funcNode instanceof TranslateNode) {
            return _dselGenerator.from((TranslateNode) funcNode, operands[0], getOperandOrNull(operands, 1),
                    getOperandOrNull(operands, 2));
        } else if (funcNode instanceof TrimNode) {
            return _dselGenerator.from((TrimNode) funcNode, operands[0]);
        } else if (funcNode instanceof UpperCaseNode) {
            return _dselGenerator.from((UpperCaseNode) funcNode, operands[0]);
        } else if (funcNode instanceof AddToDateTimeNode) {
            return _dselGenerator.from((AddToDateTimeNode) funcNode, operands[0], operands[1]);
        } else if (funcNode instanceof ExtractFromDateTimeNode) {
            return _dselGenerator.from((ExtractFromDateTimeNode) funcNode, operands[0]);
        } else if (funcNode instanceof GetCurrentDateTimeNode) {
            return _dselGenerator.from((GetCurrentDateTimeNode) funcNode);
        } else if (funcNode instanceof ParseDateTimeNode) {
            return _dselGenerator.from((ParseDateTimeNode) funcNode, operands[0]);
        } else if (funcNode instanceof FormatDateTimeNode) {
            return _dselGenerator.from((FormatDateTimeNode) funcNode, operands[0]);
        } else if (funcNode instanceof ChoiceValueNode) {
            return _dselGenerator.from((ChoiceValueNode) funcNode, operands[0], operands[1]);
        } else if (funcNode instanceof GetElemPropNode) {

            // Uses the first operand as the path unless the array is empty or that operand is
            // null, which getOperand returns for an argument node with no child.
            ELNode pathNode = null;
            if ((operands.length != 0) && (operands[0] != null)) {
                pathNode = operands[0];
            } else {

                // See if we should use the default path
                String hpath = toHPath(exprNode.getEnclosingNode().getTreePathToRoot());
                // The fallback path is the hpath of the element enclosing this expression, emitted
                // as a string literal.
                pathNode = DSELGenerator.fromStringLiteral(hpath);
            }

            return _dselGenerator.from((GetElemPropNode) funcNode, pathNode);
        } else {
            // Any function type not listed above stops generation; the node and its name are
            // carried in the exception.
            throw new DSQLGeneratorException("unrecognizedExpressionNode", exprNode, exprNode.getName());
        }
    }

    /**
     * Both negative and too-large indexes give null, so optional trailing arguments can be read
     * without a bounds check at each call site.
     */
    private ELNode getOperandOrNull(ELNode[] operands, int index) {
        return (index >= 0 && index < operands.length) ? operands[index] : null;
    }

    /**
     * Public entry for aggregate expressions: builds a named call such as min or sum from
     * toDSQLFunc, wrapped around the aggregated operand. Any other function type throws.
     */
    public ELNode elNodeFromAgFunc(ExprNode exprNode) {
        if (exprNode.getFunc() instanceof AgConcatNode) {
            return agConcat(exprNode, (AgConcatNode) exprNode.getFunc());
        } else if (exprNode.getFunc() instanceof AgNumericNode) {
            return AgNumericNode(exprNode, (AgNumericNode) exprNode.getFunc());
        } else {
            throw new DSQLGeneratorException("unrecognizedExpressionNode", exprNode, exprNode.getName());
        }
    }

    /**
     * If child 0 is a map element reference, it is converted through the normal operand path.
     * Otherwise child 0 is a function expression whose own operands are read from its child 1
     * onward.
     */
    private ELNode getAgOperand(ExprNode exprNode) {
        ExprNode childExpr = (ExprNode) exprNode.getChildAt(0);
        if (childExpr instanceof ExprMapElemRefNode) {
            return getLeftOperand(exprNode);
        } else {
            return getAgWithExprOperand(childExpr);
        }
    }

    /**
     * In this form child 0 of the aggregated expression is skipped, so conditionals read children
     * 1 to 3 (or 1 to 2), and the generic case converts children from index 1.
     */
    private ELNode getAgWithExprOperand(ExprNode exprNode) {
        FuncNode func = exprNode.getFunc();
        if (func instanceof IfThenElseNode) {
            return _dselGenerator.from((IfThenElseNode) exprNode.getFunc(), getOperand(exprNode, 1), getOperand(exprNode, 2),
                    getOperand(exprNode, 3), exprNode.getEnclosingNode());
        } else if (func instanceof IfThenNode) {
            return _dselGenerator.from((IfThenNode) exprNode.getFunc(), getOperand(exprNode, 1), getOperand(exprNode, 2));
        } else if (func instanceof ChoiceNode) {
            // Choice expressions here use agChoiceNodeExpression, which also starts at child 1.
            return agChoiceNodeExpression(exprNode);
        }
        return elNodeFrom(exprNode, exprNode.getFunc(), getAllOperands(exprNode, 1));
    }

    private ELNode getLeftOperand(ExprNode exprNode) {
        return getOperand(exprNode, 0);
    }

    private ELNode[] getAllOperands(ExprNode exprNode) {
        return getAllOperands(exprNode, 0);
    }

    /**
     * The array length is childCount minus startIndex; for example, 4 children with startIndex 1
     * give 3 operands taken from children 1, 2 and 3. A startIndex above the child count makes the
     * length negative and the allocation throws.
     */
    private ELNode[] getAllOperands(ExprNode exprNode, int startIndex) {
        ELNode[] res = new ELNode[exprNode.getChildCount() - startIndex];
        for (int i = startIndex; i < exprNode.getChildCount(); i++) {
            res[i - startIndex] = getOperand(exprNode, i);
        }
        return res;
    }

    /**
     * A child must be either a function argument node or an expression node; anything else,
     * including a missing child, throws unrecognizedOperand with the index and the child's name or
     * "null".
     */
    private ELNode getOperand(ExprNode exprNode, int index) {
        BaseNode child = exprNode.getChildAt(index);
        if (child instanceof ExprFuncArgNode) {
            return getOperand((ExprFuncArgNode) child);
        } else if (child instanceof ExprNode) {
            return elNodeFrom((ExprNode) child);
        } else {
            throw new DSQLGeneratorException("unrecognizedOperand", exprNode, index, child == null ? "null" : child.getName());
        }
    }

    /**
     * An argument with no child yields null, which callers treat as an absent optional argument.
     * Reference children are resolved directly, and any other expression is converted recursively.
     */
    private ELNode getOperand(ExprFuncArgNode argNode) {
        ExprNode argExpr = (ExprNode) argNode.getChildAt(0);
        if (argExpr == null) {
            return null;
        } else if (argExpr instanceof ExprMapElemRefNode) {
            return getOperand((ExprMapElemRefNode) argExpr);
        } else if (argExpr instanceof ExprElemRefNode) {
            return getOperand((ExprElemRefNode) argExpr);
        } else {
            return elNodeFrom(argExpr);
        }
    }

    /**
     * Converts every child of a variable-length argument, dropping null results, so the returned
     * array can be shorter than the child count.
     */
    private ELNode[] getVariableOperands(ExprFuncArgNode funcArgNode) {
        List<ELNode> argsElNodes = new LinkedList<ELNode>();
        for (Object child : funcArgNode.getChildren()) {
            ExprNode argExpr = (ExprNode) child;
            ELNode argElNode = elNodeFrom(argExpr);
            if (argElNode != null) {
                argsElNodes.add(argElNode);
            }
        }
        return argsElNodes.toArray(new ELNode[argsElNodes.size()]);
    }

    /**
     * The provider is asked first, and the element's tree path is used only when there is no
     * provider or it returns null.
     */
    private ELNode getOperand(ExprElemRefNode refNode) {
        ElemNode referencedElem = (ElemNode) refNode.getReferencedNode();

        String inPath = null;
        if (_operandHPathProvider != null) {
            inPath = _operandHPathProvider.toHPath(referencedElem);
        }

        if (inPath == null) {
            inPath = toHPath(referencedElem.getTreePathToRoot());
        }

        return elNodeFrom(inPath);
    }

    private ELNode getOperand(ExprMapElemRefNode refNode) {
        MapElemNode referencedMapElem = refNode.getMapElem();
        // Input map elements become path operands built from their input path.
        if (referencedMapElem.isInput()) {
            String inPath = inputPathFrom(referencedMapElem);
            return elNodeFrom(inPath);
        } else {

            // A map variable
            if (_variableGenerator != null) {
                // Passes this generator so the variable generator can call back into it; a null
                // name falls through to the exception below.
                String varName = _variableGenerator.variableNode(referencedMapElem, this);
                if (varName != null) {
                    return new ELNode(ELNodeType.VARIABLE, varName);
                }
            }
            throw new DSQLGeneratorException("cannotGenerateOutputMapRef", referencedMapElem.getName(), refNode);
        }
    }

    /**
     * Returns the provider set by setOperandHPathProvider, or null if none was set.
     */
    public OperandHPathProvider getOperanHPathProvider() {
        return _operandHPathProvider;
    }

    public void setOperandHPathProvider(OperandHPathProvider operanHPathProvider) {
        _operandHPathProvider = operanHPathProvider;
    }

    /**
     * Builds an equality between the loop index variable and the wanted index. With no children,
     * the index comes from the function's literal; otherwise an index expression is used if one is
     * found, with the literal as fallback.
     */
    private ELNode singleIndexExpression(ExprNode exprNode, IterFilterSingleIndexNode func) {
        String loopIndexVarName = loopIndexVarName();
        ELNode leftOperand = loopIndexOperand(loopIndexVarName);
        ELNode rightOperand = exprNode.getChildCount() == 0 ? singleIndexValue(func) : singleIndexValue(exprNode, func);
        return _dselGenerator.equalFrom(leftOperand, rightOperand);
    }

    private ELNode singleIndexValue(IterFilterSingleIndexNode func) {
        return DSELGenerator.fromIntLiteral(func.getIndex());
    }

    private ELNode singleIndexValue(ExprNode exprNode, IterFilterSingleIndexNode func) {
        ExprNode indexExpr = ExprUtils.getIndexExpr(exprNode);
        if (indexExpr == null) {
            return singleIndexValue(func);
        } else {
            return elNodeFrom(indexExpr);
        }
    }

    /**
     * The form depends on whether the expression sits under a map element or a structure element.
     */
    private ELNode loopIndexExpression(ExprNode exprNode, IterIndexNode func) {
        if (exprNode.getEnclosingNode() instanceof MapElemNode) {
            return loopIndexMapExpression(exprNode, func);
        } else {
            return loopIndexStructExpression(exprNode, func);
        }
    }

    /**
     * The variable name is derived from both the looping map element and the output map element.
     */
    private ELNode loopIndexMapExpression(ExprNode exprNode, IterIndexNode func) {
        MapElemNode elemNode = ExprUtils.getLoopIndexLoopingMapElem(exprNode);
        MapElemNode outMapElem = ExprUtils.getLoopIndexOutputMapElem(exprNode);
        return loopIndexOperand(loopIndexVarName(exprNode, elemNode, outMapElem));
    }

    /**
     * Produces a loopIndex call whose only argument is the looping element's reference string as a
     * literal.
     */
    private ELNode loopIndexStructExpression(ExprNode exprNode, IterIndexNode func) {
        ElemNode elemNode = ExprUtils.getLoopIndexLoopingStructElem(exprNode);
        return _dselGenerator.elNodeFrom("loopIndex", DSELGenerator.fromStringLiteral(elemNode.elemrefString()));
    }

    private ELNode loopIndexOperand(String loopIndexVarName) {
        return elNodeFrom(loopIndexVarName);
    }

    /**
     * Without a delimiter this yields concat(operand); with delimiter "," it yields
     * concatWith(",", operand). toDSQLFunc picks the function name with the same null-or-empty
     * test, so the name and the argument count always agree.
     */
    private ELNode agConcat(ExprNode exprNode, AgConcatNode func) {
        String dsqlFunc = toDSQLFunc(func);
        String delimiter = func.getDelimiter();
        if (delimiter == null || delimiter.isEmpty()) {
            return _dselGenerator.elNodeFrom(dsqlFunc, getAgOperand(exprNode));
        } else {
            return _dselGenerator.elNodeFrom(dsqlFunc, DSELGenerator.fromStringLiteral(delimiter), getAgOperand(exprNode));
        }
    }

    private ELNode AgNumericNode(ExprNode exprNode, AgNumericNode func) {
        return _dselGenerator.elNodeFrom(toDSQLFunc(func), getAgOperand(exprNode));
    }

    /**
     * Maps the aggregate function's name to the output function name; a name not in the list
     * throws unsupportedFunction. The AgConcat case casts to AgConcatNode to read the delimiter.
     */
    private String toDSQLFunc(FuncNodeImpl func) {
        switch (func.getName()) {
        case "AgMinimum":
            return "min";
        case "AgMaximum":
            return "max";
        case "AgSum":
            return "sum";
        case "AgAverage":
            return "avg";
        case "AgCount":
            return "count";
        case "AgConcat":
            String delimiter = ((AgConcatNode) func).getDelimiter();
            return delimiter == null || delimiter.isEmpty() ? "concat" : "concatWith";
        case "AgConcatFirstPresentValue":
            return "first";
        case "AgConcatLastPresentValue":
            return "last";
        }
        throw new DSQLGeneratorException("unsupportedFunction", func.getName(), func.getParentBaseNode());
    }

    /**
     * Delegates to DSELGenerator.toDSELVarName, so both generators name variables the same way.
     */
    public String toDSQLVarName(String varName) {
        return DSELGenerator.toDSELVarName(varName);
    }

    /**
     * The upper bound comes from the loop's count expression when one exists, otherwise from the
     * fixed count; a fixed count of 5 gives toBy(1, 5).
     */
    public ELNode toByNode(ExprNode loopExpr, IterFixedNode func) {
        ELNode toElNode = null;
        ExprNode countExpr = ExprUtils.getFixedLoopCountExpr(loopExpr);
        if (countExpr == null) {
            toElNode = DSELGenerator.fromIntLiteral(func.getCount());
        } else {
            toElNode = elNodeFrom(countExpr);
        }

        return toByOneNode(toElNode);
    }

    public ELNode toByOneNode(ELNode toElNode) {
        return _dselGenerator.elNodeFrom("toBy", DSELGenerator.fromIntLiteral(1), toElNode);
    }

    /**
     * Same as toByOneNode with an upper bound of the literal 1, giving toBy(1, 1).
     */
    public ELNode toOneByOneNode() {
        return toByOneNode(DSELGenerator.fromIntLiteral(1));
    }

    /**
     * Chooses the count the same way as toByNode but returns it bare, without the toBy wrapper.
     */
    public ELNode toLimitElNode(ExprNode loopExpr, IterFixedNode func) {
        ELNode limitElNode = null;
        ExprNode countExpr = ExprUtils.getFixedLoopCountExpr(loopExpr);
        if (countExpr == null) {
            limitElNode = DSELGenerator.fromIntLiteral(func.getCount());
        } else {
            limitElNode = elNodeFrom(countExpr);
        }
        return limitElNode;
    }

    private ELNode mapValuesExpression(ExprNode exprNode) {
        // The map reference is located by ExprUtils, and the values come from the children of the
        // argument node at child 1.
        ELNode mapRefOperand = getOperand(ExprUtils.getMapValuesMapElemRefNode(exprNode));
        ExprFuncArgNode valuesArgNode = (ExprFuncArgNode) exprNode.getChildAt(1);
        return _dselGenerator.from((MapValuesNode) exprNode.getFunc(), mapRefOperand, getVariableOperands(valuesArgNode));
    }

    private ELNode valuesMappingExpression(ExprNode exprNode) {
        // Child 0 is the input value, and the argument node at child 1 holds the mapping entries,
        // converted with nulls dropped.
        ExprFuncArgNode inputArgNode = (ExprFuncArgNode) exprNode.getChildAt(1);
        return _dselGenerator.from((ValueMappingNode) exprNode.getFunc(), getOperand(exprNode, 0),
                getVariableOperands(inputArgNode));
    }

    /**
     * The default value is found first and passed separately, and default entries are skipped in
     * the loop. Each child in range is cast to ExprNode and its function to ChoiceValueNode, so
     * any other child type throws ClassCastException.
     */
    private ELNode choiceNodeExpression(ExprNode exprNode, int choiceValueStartIndex) {
        ELNode defaultOperand = getDefaultChoiceValueOperand(exprNode, choiceValueStartIndex);
        List<ELNode> choiceValueNodes = new LinkedList<ELNode>();

        // The loop bound is getArgCount(null), while getDefaultChoiceValueOperand scans up to
        // getChildCount().
        for (int i = choiceValueStartIndex; i < exprNode.getArgCount(null); i++) {
            ExprNode child = (ExprNode) exprNode.getChildAt(i);
            if (!((ChoiceValueNode) child.getFunc()).isDefault()) {
                ELNode argElNode = elNodeFrom(child);
                if (argElNode != null) {
                    choiceValueNodes.add(argElNode);
                }
            }
        }
        return _dselGenerator.from((ChoiceNode) exprNode.getFunc(), defaultOperand,
                choiceValueNodes.toArray(new ELNode[choiceValueNodes.size()]));
    }

    /**
     * Returns child 1 of the first choice value marked as default, or null when none is marked;
     * later defaults are ignored.
     */
    private ELNode getDefaultChoiceValueOperand(ExprNode exprNode, int choiceValueStartIndex) {
        for (int i = choiceValueStartIndex; i < exprNode.getChildCount(); i++) {
            ExprNode child = (ExprNode) exprNode.getChildAt(i);
            if (child.getFunc() instanceof ChoiceValueNode) {
                ChoiceValueNode choiceValueNode = (ChoiceValueNode) child.getFunc();
                if (choiceValueNode.isDefault()) {
                    return getOperand(child, 1);
                }
            }
        }

        return null;
    }

    /**
     * Differs from choiceNodeExpression: it starts at child 1, bounds the loop with
     * getChildCount(), and keeps default entries in the list alongside the separate default
     * operand.
     */
    private ELNode agChoiceNodeExpression(ExprNode exprNode) {
        ELNode defaultOperand = getDefaultChoiceValueOperand(exprNode, 1);
        List<ELNode> choiceValueElNodes = new LinkedList<ELNode>();

        for (int i = 1; i < exprNode.getChildCount(); i++) {
            ExprNode child = (ExprNode) exprNode.getChildAt(i);
            ELNode argElNode = elNodeFrom(child);
            if (argElNode != null) {
                choiceValueElNodes.add(argElNode);
            }
        }

        return _dselGenerator.from((ChoiceNode) exprNode.getFunc(), defaultOperand,
                choiceValueElNodes.toArray(new ELNode[choiceValueElNodes.size()]));
    }
}
