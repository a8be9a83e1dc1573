/*
 * Defines the saxon:compile-query extension function, which takes query text as a string and
 * returns the compiled query wrapped as an external Java object. The definition declares one
 * optional-string argument and the wrapped result type, and each call site gets a
 * CompileQueryCall. That call checks that the configuration permits the feature when the call is
 * bound. At run time it compiles the string with a new static query context taken from the running
 * configuration.
 */
package com.welromex.functions.extfn;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.query.StaticQueryContext;
import net.sf.saxon.query.XQueryExpression;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.JavaExternalObjectType;
import net.sf.saxon.value.ObjectValue;
import net.sf.saxon.value.SequenceType;

/**
 * This extension function compiles a query and returns a compiled representation
 * that may be used for executing or evaluating the parsed query
 */


public class CompileQuery extends ExtensionFunctionDefinition {

    private static final StructuredQName qName =
            new StructuredQName("", "http://saxon.sf.net/", "compile-query");

    /**
     * Result type is an external object of class XQueryExpression, so the compiled query reaches
     * the caller as a wrapped Java object, not as XDM items.
     */
    public static final SequenceType compiledQueryType =
            SequenceType.makeSequenceType(new JavaExternalObjectType(XQueryExpression.class), 24576);

    @Override
    public StructuredQName getFunctionQName() {
        return qName;
    }

    @Override
    public int getMinimumNumberOfArguments() {
        return 1;
    }

    @Override
    public int getMaximumNumberOfArguments() {
        return 1;
    }

    @Override
    public SequenceType[] getArgumentTypes() {
        return new SequenceType[]{
                SequenceType.OPTIONAL_STRING
        };
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return compiledQueryType;
    }

    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return new CompileQueryCall();
    }

    private static class CompileQueryCall extends ExtensionFunctionCall {

        @Override
        public void supplyStaticContext(StaticContext context, int locationId, Expression[] arguments) throws XPathException {
            // Runs when the call is bound, so a configuration without the feature rejects the
            // expression while it is being compiled, before any call is evaluated.
            context.getConfiguration().checkLicensedFeature(
                    8, "saxon:compile-query", context.getPackageData().getLocalLicenseId());
        }

        @Override
        public ObjectValue<XQueryExpression> call(XPathContext context, Sequence[] arguments) throws XPathException {
            Item queryItem = arguments[0].head();
            // The argument type allows the empty sequence, and an empty argument is reported as a
            // dynamic error instead of being compiled as an empty query.
            if (queryItem == null) {
                throw new XPathException("No query text supplied to saxon:compile-query");
            }
            String query = queryItem.getStringValue();
            // Each call compiles against a new StaticQueryContext, so no declarations carry over
            // from one call to the next, and any XPathException raised by compileQuery propagates
            // to the caller.
            StaticQueryContext sqc = context.getConfiguration().newStaticQueryContext();
            sqc.setLanguageVersion(30);
            XQueryExpression exp = sqc.compileQuery(query);
            return new ObjectValue<XQueryExpression>(exp);
        }
    }

}
