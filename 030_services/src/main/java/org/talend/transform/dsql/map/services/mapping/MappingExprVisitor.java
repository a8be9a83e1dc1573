package org.talend.transform.dsql.map.services.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.talend.maplang.el.interpreter.api.CustomOpFunction;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctionException;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.expr.MqlParameterizedWithCallNode;
import org.talend.maplang.mql.interpreter.expr.SubQueryELNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.functions.DsqlFunctions;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParameterizedExpressions;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprContentException;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprErrors;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemExprEvalException;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemExpressionEvaluator;
import org.talend.transform.dsql.map.services.utils.HPathNodeCollector;

/**
 * Each visit override does its own check or collection first and then delegates to the super
 * implementation, so the base collector's handling of the node still applies.
 */
public class MappingExprVisitor extends HPathNodeCollector {

    private DsqlMapServices dsqlMapServices;

    /**
     * Holds only variables that the DSQL variables report as defined; stays null until the first
     * one is added.
     */
    private List<ELNode> variableNodes;

    /**
     * Exceptions in the order the visit met them; stays null until the first error, so an
     * error-free visit allocates nothing.
     */
    private List<DsqlMappingException> mappingExceptions;

    private List<QueryNode> subQueryNodes;

    /**
     * May be null, in which case function argument types are never checked.
     */
    private InputDsqlMapContext inputContext;

    public MappingExprVisitor(DsqlMapServices dsqlMapServices, InputDsqlMapContext inputContext) {
        super();
        this.dsqlMapServices = dsqlMapServices;
        this.inputContext = inputContext;
    }

    /**
     * Same as the other constructor, but passes the conditional-expression visit policy to the
     * base visitor.
     */
    public MappingExprVisitor(DsqlMapServices dsqlMapServices, InputDsqlMapContext inputContext, BaseExprModelVisitor.ConditionalExprVisitPolicy conditionalExprVisitPolicy) {
        super(conditionalExprVisitPolicy);
        this.dsqlMapServices = dsqlMapServices;
        this.inputContext = inputContext;
    }

    protected DsqlFunctions getFunctions() {
        return dsqlMapServices.getDsqlFunctions();
    }

    protected void addMappingException(DsqlMappingException exception) {
        if (mappingExceptions == null) {
            mappingExceptions = new ArrayList<>();
        }
        mappingExceptions.add(exception);
    }

    /**
     * True only when at least one exception was recorded; use this before the getter, which can
     * return null.
     */
    public boolean hasMappingExceptions() {
        if (mappingExceptions != null && !mappingExceptions.isEmpty()) {
            return true;
        }
        return false;
    }

    public List<DsqlMappingException> getMappingExceptions() {
        // Returns a read-only view of the live list, or null when nothing was recorded, never an
        // empty list.
        return mappingExceptions != null ? Collections.unmodifiableList(mappingExceptions) : null;
    }

    @Override
    public Boolean visitExternal(ELNode externalNode) {
        // Sub-queries are only queued here; checking them is left to whoever reads
        // getSubQueries().
        if (externalNode instanceof SubQueryELNode) {
            SubQueryELNode subQueryELNode = (SubQueryELNode) externalNode;
            // collect the sub query for further checks
            addSubQueryNode(subQueryELNode.getQueryNode());

        } else if (externalNode instanceof MqlParameterizedWithCallNode) {
            MqlParameterizedWithCallNode paramWithCallNode = (MqlParameterizedWithCallNode) externalNode;
            checkParamExprCall(paramWithCallNode);
        }
        return super.visitExternal(externalNode);
    }

    /**
     * When errors are recorded for the name, each parser exception and each content exception gets
     * its own exception with the errorInDef message; otherwise a name with no content gets
     * errorNoDef. All of them use the call's full range.
     */
    protected void checkParamExprCall(MqlParameterizedWithCallNode paramWithCallNode) {
        // check param expr errors
        String paramExprName = paramWithCallNode.getName();
        DsqlParameterizedExpressions dsqlParamExprs = dsqlMapServices.getDsqlParameterizedExpressions();
        // A recorded error takes priority, so a name with errors is never also reported as having
        // no definition.
        if (dsqlParamExprs.hasParamExprErrors(paramExprName)) {
            ParamExprErrors paramExprErrors = dsqlParamExprs.getParamExprErrors(paramExprName);
            if (paramExprErrors.hasParserException()) {
                // The parser exception is kept as the cause, so its details stay reachable from
                // the mapping exception.
                DsqlMappingException exception = new DsqlMappingException(
                        Messages.getMessage("DsqlParamExprCall.errorInDef", paramExprName),
                        paramExprErrors.getParserException());
                exception.setRange(paramWithCallNode.getFullRange());
                addMappingException(exception);
            }
            if (paramExprErrors.hasContentExceptions()) {
                List<ParamExprContentException> contentExceptions = paramExprErrors.getContentExceptions();
                for (ParamExprContentException contentException : contentExceptions) {
                    DsqlMappingException exception = new DsqlMappingException(
                            Messages.getMessage("DsqlParamExprCall.errorInDef", paramExprName), contentException);
                    exception.setRange(paramWithCallNode.getFullRange());
                    addMappingException(exception);
                }
            }
        } else {
            // check param expr def
            if (!dsqlParamExprs.hasParamExprContent(paramExprName)) {
                DsqlMappingException exception = new DsqlMappingException(
                        Messages.getMessage("DsqlParamExprCall.errorNoDef", paramExprName));
                exception.setRange(paramWithCallNode.getFullRange());
                addMappingException(exception);
            }
        }
        // The argument count is checked even after definition errors were reported (not without a
        // definition). One call can therefore produce several exceptions with the same range.
        DSQLParamExprDefinition paramExprDef = dsqlMapServices.getDsqlMap().getParameterizedExprDefinition(paramExprName);
        // check param expr expected nbr of args
        if (paramExprDef != null && paramWithCallNode.getNbrOfChildren() != paramExprDef.getNbrOfParameters()) {
            // For example, a definition with 2 parameters called with 3 arguments gives
            // invalidNbrOfArgs with the name and 2; a call with 2 children passes.
            String errorMsg = Messages.getMessage("DsqlParamExprCall.invalidNbrOfArgs", paramExprName, paramExprDef.getNbrOfParameters());
            DsqlMappingException exception = new DsqlMappingException(errorMsg);
            exception.setRange(paramWithCallNode.getFullRange());
            addMappingException(exception);
        }
    }

    /**
     * Lazily creates the list, so getSubQueries() returns null until a sub-query is seen.
     */
    protected void addSubQueryNode(QueryNode queryNode) {
        if (subQueryNodes == null) {
            subQueryNodes = new ArrayList<>();
        }
        subQueryNodes.add(queryNode);
    }

    public boolean hasSubQueries() {
        if (subQueryNodes != null && !subQueryNodes.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Same contract as getMappingExceptions: a read-only view or null.
     */
    public List<QueryNode> getSubQueries() {
        return subQueryNodes != null ? Collections.unmodifiableList(subQueryNodes) : null;
    }

    @Override
    public Boolean visitFunctionCall(ELNode functionNode) {
        // The call is checked before super, so its exceptions come before any from its arguments.
        checkFunction(functionNode);
        return super.visitFunctionCall(functionNode);
    }

    /**
     * Java calls and Java constructors stop here whether or not they are allowed, so they never
     * get name, count or type checks. An unknown name is reported once and its arguments are not
     * type-checked. For a known function, the type check runs even after a minimum-count error.
     */
    protected void checkFunction(ELNode functionNode) {
        String functionName = functionNode.getImage();
        if (getFunctions().isJavaCall(functionName) || getFunctions().isJavaNew(functionName)) {
            if (!dsqlMapServices.getPreferences().isDsqlMapJavaCallAllowed()) {
                DsqlMappingException exception = new DsqlMappingException(
                        Messages.getMessage("DsqlFunctions.javaCallNotAllowed"));
                exception.setRange(functionNode.getFullRange());
                addMappingException(exception);
            }
            return;
        }
        // check if the function name is supported
        if (!getFunctions().isFunction(functionName)) {
            DsqlMappingException exception = new DsqlMappingException(
                    Messages.getMessage("DsqlFunctions.unknownFunction", functionName));
            exception.setRange(functionNode.getFullRange());
            addMappingException(exception);
        } else {
            // check arguments number
            int size = functionNode.getNbrOfChildren();
            ExprLangFunction function = getFunctions().getFunction(functionName);
            int minNbrOfArgs = DsqlFunctions.getMinNbrOfArgs(function);
            // For example, a minimum of 2 with 1 child reports the minimum error;
            // checkFunctionArgTypes then still runs with size 1 and may add an invalid-count error
            // of its own.
            if (size < minNbrOfArgs) {
                String name = getName(function);
                // Operators and plain functions use different message keys, so the message can
                // read naturally for each.
                String msgKey = isOperator(function) ? "DsqlFunctions.invalidOpMinNbrOfArgs" : "DsqlFunctions.invalidMinNbrOfArgs";
                DsqlMappingException exception = new DsqlMappingException(
                        Messages.getMessage(msgKey, name, minNbrOfArgs));
                exception.setRange(functionNode.getFullRange());
                addMappingException(exception);
            }
            // check arguments' types
            checkFunctionArgTypes(functionNode, function, functionName, size);
        }
    }

    /**
     * Operators are recognised only as CustomOpFunction instances; every other function uses its
     * plain name.
     */
    protected boolean isOperator(ExprLangFunction function) {
        return function instanceof CustomOpFunction;
    }

    protected String getName(ExprLangFunction function) {
        if (isOperator(function)) {
            return getOperatorName((CustomOpFunction) function);
        }
        return function.getName();
    }

    /**
     * Builds the operator's display name: unary and binary kinds give the first operator token
     * upper-cased, ternary kinds join the first two tokens with a space, and any other kind gives
     * an empty string.
     */
    protected String getOperatorName(CustomOpFunction opFunc) {
        StringBuilder buf = new StringBuilder();
        switch (opFunc.getKind()) {
        case UNARY:
        case BINARY:
            buf.append(opFunc.getOperator(0).toUpperCase());
            break;
        case BINARY_TERNARY:
        case TERNARY:
            buf.append(opFunc.getOperator(0).toUpperCase());
            buf.append(" ");
            buf.append(opFunc.getOperator(1).toUpperCase());
            break;
        default:
        }
        return buf.toString();
    }

    @Override
    public Boolean visitVariable(ELNode variableNode) {
        // check variables and accumulate them for future checks
        String variable = variableNode.getImage();
        // Undefined variables are neither collected nor reported here.
        if (dsqlMapServices.getDsqlVariables().isDefined(variable)) {
            addVariableNode(variableNode);
        }
        return super.visitVariable(variableNode);
    }

    protected void addVariableNode(ELNode varNode) {
        if (variableNodes == null) {
            variableNodes = new ArrayList<>();
        }
        variableNodes.add(varNode);
    }

    public boolean hasVariableNodes() {
        if (variableNodes != null && !variableNodes.isEmpty()) {
            return true;
        }
        return false;
    }

    public List<ELNode> getVariableNodes() {
        return variableNodes != null ? Collections.unmodifiableList(variableNodes) : null;
    }

    /**
     * Evaluates each argument to a DSQLMapElem and compares its types with what the function
     * accepts at that position for this argument count. Arguments expected as "any", arguments
     * that fail to evaluate and arguments that evaluate to null are all accepted without a check.
     */
    private void checkFunctionArgTypes(ELNode functionNode, ExprLangFunction function, String functionName, int size) {
        // if no input context then just leave
        if (inputContext == null) {
            // Without an input context there is nothing to resolve argument paths against, so no
            // type check is possible.
            return;
        }
        // setup the expression evaluator in order to evaluate each argument expr to get its corresponding DSQLMapElem
        DsqlMapElemExpressionEvaluator evaluator = new DsqlMapElemExpressionEvaluator(dsqlMapServices, inputContext);

        evaluator.setEvalPathOption(InputDsqlMapContext.ALL_OPTIONS);

        String[] expectedArgTypes = null;
        try {
            // Throws when the function has no signature for this argument count; that is reported
            // as an invalid count and ends the type checks for the call.
            expectedArgTypes = function.getArgumentsTypes(size);
        } catch (ExprLangFunctionException e) {
            // report the invalid number of arguments
            String name = getName(function);
            String msgKey = isOperator(function) ? "DsqlFunctions.invalidOpNbrOfArgs" : "DsqlFunctions.invalidNbrOfArgs";
            DsqlMappingException exception = new DsqlMappingException(
                    Messages.getMessage(msgKey, name, size));
            exception.setRange(functionNode.getFullRange());
            addMappingException(exception);
            return;
        }

        // Walks the call's children in order, pairing child i with expected type i.
        for (int i = 0; i < size; i++) {
            ELNode argNode = functionNode.getChild(i);
            String expectedArgType = expectedArgTypes[i];
            // if the expected type is of any kind, then don't compare with the argument type
            if (!"any".equals(expectedArgType)) {
                // try to evaluate the expression reference
                DSQLMapElem dsqlElem = null;
                try {
                    // An evaluation failure only skips this argument; the remaining arguments are
                    // still checked.
                    dsqlElem = argNode.accept(evaluator);
                } catch (DsqlMapElemExprEvalException e) {
                    // skip the type check of an argument that cannot be evaluated
                    continue;
                }
                // if dsql element then check if compatible, otherwise consider it's ok
                if (dsqlElem != null) {
                    // One element can map to several candidate argument types; any one the
                    // function supports is enough.
                    Set<String> argTypes = DsqlFunctions.convertToArgType(dsqlElem);
                    if (!isSupportedArgumentTypes(function, size, i, argTypes)) {
                        // Lists the candidate types joined by ", ", for example "string, int";
                        // when the set is empty, it falls back to the element's own type name.
                        String unsupportedTypes = !argTypes.isEmpty() ? argTypes.stream().collect(Collectors.joining(", ")):
                                dsqlElem.getElemType().toString();
                        String name = getName(function);
                        String msgKey = isOperator(function) ? "DsqlFunctions.unsupportedOpArgType" : "DsqlFunctions.unsupportedArgType";
                        DsqlMappingException exception = new DsqlMappingException(
                                Messages.getMessage(msgKey, unsupportedTypes, i, name));
                        // The range is the argument's rather than the whole call's, so the error
                        // points at the offending argument.
                        exception.setRange(argNode.getFullRange());
                        addMappingException(exception);
                    }
                }
            }
        }
    }

    /**
     * An empty set is always unsupported; otherwise the first candidate type the function accepts
     * at this position and count returns true.
     */
    private boolean isSupportedArgumentTypes(ExprLangFunction function, int nbOfArgs, int position, Set<String> argTypes) {
        if (argTypes.isEmpty()) {
            return false;
        }
        Iterator<String> iter = argTypes.iterator();
        while (iter.hasNext()) {
            String type = iter.next();
            if (function.isSupportedArgumentType(nbOfArgs, position, type)) {
                return true;
            }
        }
        return false;
    }

}
