package com.welromex.functions.extfn;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.JavaExternalObjectType;
import net.sf.saxon.value.ObjectValue;
import net.sf.saxon.value.SequenceType;

/**
 * An extension function to prepare dynamically-constructed XPath expressions for later evaluation.
 * The first argument of saxon:expression() is the XPath expression itself; the optional second
 * argument is an element node used to resolve any QNames and prefixes included in the expression.
 */

public class ExpressionFn extends Evaluate {
    /**
     * The configuration is needed to build the external object type of the result.
     */
    Configuration config;

    public ExpressionFn(Configuration config) {
        this.config = config;
    }

    /**
     * Each instance of the saxon:expression() function within a query or stylesheet has its
     * own ExpressionFnCall object.
     */

    private static final StructuredQName qName =
            new StructuredQName("", NamespaceConstant.SAXON, "expression");

    public StructuredQName getFunctionQName() {
        return qName;
    }

    public int getMinimumNumberOfArguments() {
        return 1;
    }

    public int getMaximumNumberOfArguments() {
        return 2;
    }

    public SequenceType[] getArgumentTypes() {
        return argumentTypes;
    }

    private static final SequenceType[] argumentTypes = new SequenceType[]{
            SequenceType.SINGLE_STRING,
            SequenceType.SINGLE_ELEMENT_NODE
    };

    /**
     * The result is exactly one external object wrapping a PreparedExpression.
     */
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        ItemType preparedExpressionType = new JavaExternalObjectType(PreparedExpression.class, config);
        return SequenceType.makeSequenceType(preparedExpressionType, StaticProperty.EXACTLY_ONE);
    }

    public ExtensionFunctionCall makeCallExpression() {
        return new ExpressionFnCall();
    }

    private static class ExpressionFnCall extends EvaluateCall {

        /**
         * Method to invoke the function
         */

        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            // A clean context keeps the caller's local variables out of reach while the expression
            // is compiled.
            XPathContextMajor cleanContext = context.newCleanContext();

            String exprText = arguments[0].head().getStringValue();
            // If the second argument is absent, prefixes resolve through the namespaces captured
            // when the call was compiled. Otherwise they resolve through the element's in-scope
            // namespaces.
            NodeInfo namespaceOrigin = null;
            if (arguments.length > 1) {
                namespaceOrigin = (NodeInfo) arguments[1].head();
            }

            // The expression is compiled but not run. No stack frame is opened, and $p1 to $p9
            // stay declared but unbound.
            PreparedExpression pexpr = prepareExpression(exprText, namespaceOrigin, "saxon:expression", cleanContext);
            return new ObjectValue<>(pexpr);
        }


    }


}
