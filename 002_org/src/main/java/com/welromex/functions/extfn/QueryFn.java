/*
 * Runs a query that was compiled earlier and arrives wrapped in an object value, and returns its
 * result lazily. Each call builds a new dynamic context. The context item comes from the second
 * argument when one is given, otherwise from the caller's focus. The optional third argument
 * supplies external parameters taken from nodes. A feature check runs in supplyStaticContext when
 * a call is compiled.
 */
package com.welromex.functions.extfn;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NameOfNode;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.query.DynamicQueryContext;
import net.sf.saxon.query.XQueryExpression;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.ObjectValue;
import net.sf.saxon.value.SequenceType;

/**
 * This class implements the saxon:query() extension function.
 * This function runs an XQuery query (compiled using saxon:compile-query())
 * with respect to a given context item and set of parameters.
 */
public class QueryFn extends ExtensionFunctionDefinition {

    private final static StructuredQName qName = new StructuredQName("", NamespaceConstant.SAXON, "query");

    /**
     * Get the name of the extension function, as a QName.
     */

    public StructuredQName getFunctionQName() {
        return qName;
    }

    public int getMinimumNumberOfArguments() {
        return 1;
    }

    public int getMaximumNumberOfArguments() {
        return 3;
    }

    public SequenceType[] getArgumentTypes() {
        return argumentTypes;
    }

    /**
     * Argument 1 must match the compiled-query type declared by CompileQuery, argument 2 is an
     * optional context item, and argument 3 is any number of parameter nodes.
     */
    private static SequenceType[] argumentTypes = new SequenceType[]{
            CompileQuery.compiledQueryType,
            SequenceType.OPTIONAL_ITEM,
            SequenceType.NODE_SEQUENCE
    };

    /**
     * Result type is a sequence of items
     *
     * @param suppliedArgumentTypes the actual types of the arguments in a particular call
     */
    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.ANY_SEQUENCE;
    }

    /**
     * True because a one-argument call reads the caller's context item.
     */
    @Override
    public boolean dependsOnFocus() {
        return true;
    }


    /**
     * Create the Call object that represents a call to the function.
     */
    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return new QueryFnCall();
    }

    private static class QueryFnCall extends ExtensionFunctionCall {

        public void supplyStaticContext(StaticContext context, int locationId, Expression[] arguments)
                throws XPathException {
            context.getConfiguration().checkLicensedFeature(8,
                                                            "saxon:query",
                                                            context.getPackageData().getLocalLicenseId());
        }

        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            ObjectValue queryExpression = (ObjectValue) arguments[0].head();
            if (queryExpression == null) {
                return null;
            }
            XQueryExpression exp = (XQueryExpression) queryExpression.getObject();
            DynamicQueryContext dqc = new DynamicQueryContext(context.getConfiguration());
            // When a second argument is present but empty, no context item is set, and the
            // caller's item is not used in its place.
            if (arguments.length >= 2) {
                Item source = arguments[1].head();
                if (source != null) {
                    dqc.setContextItem(source);
                }
            } else {
                Item contextItem = context.getContextItem();
                if (contextItem != null) {
                    dqc.setContextItem(context.getContextItem());
                }
            }
            if (arguments.length == 3) {
                SequenceIterator iter = arguments[2].iterate();
                Item param;
                // Each parameter is handled by node kind. Non-nodes and unsupported node kinds
                // abort the call.
                while ((param = iter.next()) != null) {
                    if (!(param instanceof NodeInfo)) {
                        throw new XPathException("Parameters passed to saxon:query() must be nodes");
                    }
                    switch (((NodeInfo) param).getNodeKind()) {
                        // Element or attribute: one parameter named after the node, holding its
                        // atomized value. Example: an untyped element limit containing 10 sets
                        // parameter limit to untypedAtomic 10.
                        case Type.ELEMENT:
                        case Type.ATTRIBUTE:
                            Sequence val = ((NodeInfo) param).atomize();
                            dqc.setParameter(NameOfNode.makeName((NodeInfo) param).getStructuredQName(), val);
                            break;
                        // Document node: each child element becomes a parameter in the same way,
                        // so one document can carry several parameters. Non-element children are
                        // skipped by the element-only test.
                        case Type.DOCUMENT:
                            AxisIterator kids = ((NodeInfo) param).iterateAxis(
                                    AxisInfo.CHILD, NodeKindTest.ELEMENT);
                            NodeInfo kid;
                            while ((kid = kids.next()) != null) {
                                Sequence val2 = kid.atomize();
                                dqc.setParameter(NameOfNode.makeName(kid).getStructuredQName(), val2);
                            }
                            break;
                        default:
                            throw new XPathException("Parameters passed to saxon:query() must be element, attribute, or document nodes");
                    }
                }
            }
            // The query is evaluated lazily against the dynamic context built above, producing
            // items as the returned sequence is read.
            return SequenceTool.toLazySequence(exp.iterator(dqc));
        }

    }

}
