/*
 * Builds a map from atomic keys to the items that produce them. Each item of the first argument is
 * passed to the function given as the second argument. The returned keys are atomized, and the
 * item is filed under each of them. The definition declares two or three arguments and a
 * single-item result, and hands calls to a nested call class whose rewrite step runs a feature
 * check before the default rewrite. Each call builds a new map and returns it, so no state is kept
 * between calls.
 */
package com.welromex.functions.extfn;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.ma.map.HashTrieMap;
import net.sf.saxon.om.Chain;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.AtomizingIterator;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.ObjectValue;
import net.sf.saxon.value.SequenceType;

/**
 * This class implements the saxon:index() extension function.
 * This function creates and returns a "search index" containing a set of items.
 * Items are taken from the supplied sequence, and grouped against key values
 * calculated using the supplied function.
 */
public class Index extends ExtensionFunctionDefinition {

    private final static StructuredQName qName = new StructuredQName("", NamespaceConstant.SAXON, "index");

    /**
     * Get the name of the extension function, as a QName.
     */

    public StructuredQName getFunctionQName() {
        return qName;
    }

    public int getMinimumNumberOfArguments() {
        return 2;
    }

    public int getMaximumNumberOfArguments() {
        return 3;
    }

    public SequenceType[] getArgumentTypes() {
        // Argument types by position: any sequence of items to index, exactly one item that must
        // be a function at run time, and one string.
        return new SequenceType[]{SequenceType.ANY_SEQUENCE, SequenceType.SINGLE_ITEM, SequenceType.SINGLE_STRING};
    }

    /**
     * Result type is a single item
     *
     * @param suppliedArgumentTypes the actual types of the arguments in a particular call
     */
    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_ITEM;
    }

    /**
     * Create the Call object that represents a call to the function.
     */
    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return new IndexCall();
    }

    private static class IndexCall extends ExtensionFunctionCall {

        @Override
        public Expression rewrite(StaticContext context, Expression[] arguments) throws XPathException {
            // Check the licence for this feature locally
            context.getConfiguration().checkLicensedFeature(8,
                                                            "saxon:index",
                                                            context.getPackageData().getLocalLicenseId());
            return super.rewrite(context, arguments);
        }

        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            // Only the first item is taken, since the declared type allows exactly one.
            Item secondArg = arguments[1].head();
            // A second argument that wraps a prepared expression object is rejected with its own
            // message, before the generic function-item check below.
            if (secondArg instanceof ObjectValue &&
                    ((ObjectValue) secondArg).getObject() instanceof Evaluate.PreparedExpression) {
                throw new XPathException(
                        "The function saxon:index() has changed to expect a function as its second argument");
            }
            if (secondArg instanceof Function) {
                Function function = (Function) secondArg;
                // The map is filled in place with initialPut while it is built, and is returned
                // only after every input item has been processed.
                HashTrieMap imap = new HashTrieMap(context);

                // This one-element argument array is reused for every call of the key function,
                // with slot 0 holding the current item.
                Sequence[] args = new Sequence[1];
                SequenceIterator iter = arguments[0].iterate();
                while (true) {
                    Item next = iter.next();
                    if (next == null) {
                        break;
                    }
                    args[0] = next;
                    Sequence keys = function.call(context, args);
                    // The key function may return any number of values. Atomizing them turns nodes
                    // into their atomic keys, and an empty result files the item under no key.
                    SequenceIterator keyIterator = new AtomizingIterator(keys.iterate());
                    while (true) {
                        AtomicValue key = (AtomicValue) keyIterator.next();
                        if (key == null) {
                            break;
                        }
                        // Each key has three cases. If it is absent, the item is stored alone. If
                        // it already holds a Chain, the item is appended. If it holds a single
                        // earlier item, the two are combined into a new Chain. Example: items a, b
                        // and c all keyed "x" give a, then Chain(a, b), then Chain(a, b, c). If
                        // one item yields the same key twice, it is filed twice.
                        Sequence existingVal = imap.get(key);
                        if (existingVal == null) {
                            imap.initialPut(key, next);
                        } else if (existingVal instanceof Chain) {
                            ((Chain) existingVal).append(next);
                        } else {
                            List<GroundedValue> list = new ArrayList<>();
                            list.add(SequenceTool.toGroundedValue(existingVal));
                            // Items that are not already grounded are converted, so the Chain
                            // holds only grounded values.
                            list.add(next instanceof GroundedValue ?
                                             (GroundedValue) next :
                                             SequenceTool.toGroundedValue(next));
                            imap.initialPut(key, new Chain(list));
                        }
                    }
                }
                return imap;
            } else {
                // Any other kind of second argument is an error, tied to the dynamic context for
                // location reporting.
                XPathException err = new XPathException(
                        "Second argument of saxon:index must be a function item");
                err.setXPathContext(context);
                throw err;
            }
        }

    }

}
