/*
 * Returns the longest leading run of items from the first argument that satisfy a predicate,
 * stopping at the first item that fails it. The predicate is the optional second argument, or the
 * inherited atomizer when only one argument is given, and its result is tested by effective
 * boolean value. Evaluation is lazy: the call wraps a LeadingIterator, which pulls and tests one
 * item per next() and closes the input after the first failure.
 */
package com.welromex.functions.extfn;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;

/**
 * This class implements the saxon:leading() function in the Welromex namespace
 */
public class Leading extends GeneralFilterFunction {

    private final static StructuredQName qName =
            new StructuredQName("", NamespaceConstant.SAXON, "leading");

    public StructuredQName getFunctionQName() {
        return qName;
    }

    public ExtensionFunctionCall makeCallExpression() {
        return new LeadingCall();
    }

    private static class LeadingCall extends GeneralFilterFunctionCall {

        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {

            // The predicate runs in a new clean context rather than in the caller's context.
            XPathContext cleanContext = context.newCleanContext();
            Function function = arguments.length == 2 ? (Function) arguments[1].head() : atomizer;
            return SequenceTool.toLazySequence(
                    new LeadingIterator(arguments[0].iterate(), function, cleanContext));
        }

    }

    private static class LeadingIterator implements SequenceIterator {

        private SequenceIterator base;
        private Function function;
        private XPathContext context;
        /**
         * Set at the first failing item, so later next() calls return null without touching the
         * closed base.
         */
        private boolean exhausted = false;
        /**
         * Single argument slot reused for every predicate call.
         */
        private Sequence[] args = new Sequence[1];

        public LeadingIterator(SequenceIterator base, Function function, XPathContext context) {
            this.base = base;
            this.function = function;
            this.context = context;
        }

        /**
         * Example: input (1, 2, 5, 3) with predicate . lt 4 yields 1 and 2. At 5 the flag is set,
         * and 3 is never read.
         */
        public Item next() throws XPathException {

            if (exhausted) {
                return null;
            }

            Item next = base.next();
            if (next == null) {
                return null;
            }

            args[0] = next;
            boolean matches = ExpressionTool.effectiveBooleanValue(
                    function.call(context, args).iterate());

            if (matches) {
                return next;
            } else {
                exhausted = true;
                base.close();
                return null;
            }
        }

        public void close() {
            base.close();
        }

        /**
         * The new iterator restarts over a fresh copy of the input, with the flag cleared.
         */
        public SequenceIterator getAnother() throws XPathException {
            return new LeadingIterator(base.getAnother(), function, context);
        }

        public int getProperties() {
            return 0;
        }
    }

}
