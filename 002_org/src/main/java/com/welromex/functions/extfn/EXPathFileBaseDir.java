/*
 * Implements the EXPath File base-dir function. It takes no arguments and returns the parent of
 * the static base URI of the calling expression, or the empty sequence when there is no base URI.
 * The static context is captured when the call is bound and read when the call is evaluated, so
 * supplyStaticContext must run before call.
 */
package com.welromex.functions.extfn;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.SequenceType;

/**
 * Extension function to implement the EXPath File module file.base-dir() function.
 */
public class EXPathFileBaseDir extends ExtensionFunctionDefinition {

    public static final StructuredQName qName = new StructuredQName("", "http://expath.org/ns/file", "base-dir");

    @Override
    public StructuredQName getFunctionQName() {
        return qName;
    }

    @Override
    public SequenceType[] getArgumentTypes() {
        return new SequenceType[0];
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.OPTIONAL_STRING;
    }

    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return new BaseDirCall();
    }

    public class BaseDirCall extends ExtensionFunctionCall {

        /**
         * Set only in supplyStaticContext. Until then it is null, and call would fail with a
         * NullPointerException on its first line.
         */
        StaticContext staticContext;

        @Override
        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            // Uses the base URI known at compile time, not that of any context node, so the answer
            // depends on where the expression is written.
            String baseURI = staticContext.getStaticBaseURI();
            if (baseURI == null) {
                return EmptySequence.getInstance();
            }
            return EXPathFile.parent(baseURI);
        }

        @Override
        public void supplyStaticContext(StaticContext context, int locationId, Expression[] arguments) {
            staticContext = context;
        }
    }

}
