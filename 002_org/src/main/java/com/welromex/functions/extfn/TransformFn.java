/*
 * Defines the XPath extension function saxon:transform, which runs a compiled stylesheet against a
 * source node and returns the root of the result tree. Saxon calls makeCallExpression to get a
 * TransformFnCall. Its supplyStaticContext checks the licence when the call is compiled, and its
 * call method runs when the call is evaluated. call unwraps the stylesheet, collects parameters
 * from nodes or maps into a GlobalParameterSet, and transforms into a builder taken from the
 * calling controller. If the stylesheet or source argument is an empty sequence, the result is an
 * empty sequence and no transformation runs.
 */
package com.welromex.functions.extfn;

import javax.xml.transform.TransformerException;

import net.sf.saxon.Controller;
import net.sf.saxon.PreparedStylesheet;
import net.sf.saxon.event.Builder;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.GlobalParameterSet;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.ma.map.KeyValuePair;
import net.sf.saxon.ma.map.MapItem;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NameOfNode;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.tree.tiny.Statistics;
import net.sf.saxon.tree.tiny.TinyBuilder;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.ObjectValue;
import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

/**
 * Saxon extension function: saxon:transform($stylesheet, $source, $parameters)
 */
public class TransformFn extends ExtensionFunctionDefinition {

    /**
     * The empty string is the prefix, so the function is known only by its namespace and the local
     * name "transform".
     */
    private static final StructuredQName qName =
            new StructuredQName("", "http://saxon.sf.net/", "transform");

    /**
     * Return the name of the extension function, as a QName object.
     */

    @Override
    public StructuredQName getFunctionQName() {
        return qName;
    }

    /**
     * Get the minimum number of arguments required
     */

    @Override
    public int getMinimumNumberOfArguments() {
        // Together with the maximum of 3, this makes the parameters argument optional; call checks
        // arguments.length to tell the two forms apart.
        return 2;
    }

    /**
     * Get the maximum number of arguments allowed
     */

    @Override
    public int getMaximumNumberOfArguments() {
        return 3;
    }


    /**
     * Get the required types for the arguments
     */
    @Override
    public SequenceType[] getArgumentTypes() {
        return argumentTypes;
    }

    /**
     * The order matches the argument positions: the compiled stylesheet, the optional source node,
     * then any sequence of parameter items.
     */
    private static SequenceType[] argumentTypes = new SequenceType[]{
        CompileStylesheet.compiledStylesheetType,
        SequenceType.OPTIONAL_NODE,
        SequenceType.ANY_SEQUENCE
    };

    /**
     * Specify the return type. It's a document node, but we can't say that; we can only say "zero or one items"
     * @return an indication that the return type is zero-or-one node
     */

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.OPTIONAL_NODE;
    }

    /**
     * Create a call on this function.
     */

    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return new TransformFnCall();
    }

    private static class TransformFnCall extends ExtensionFunctionCall {

        @Override
        public void supplyStaticContext(StaticContext context, int locationId, Expression[] arguments) throws XPathException {
            // feature code 8: the licensed feature required by saxon:transform
            context.getConfiguration().checkLicensedFeature(8, "saxon:transform", context.getPackageData().getLocalLicenseId());
        }


        /**
         * Evaluate the function call.
         */

        @Override
        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {

            try {
                // The cast relies on compiledStylesheetType having already constrained the first
                // argument; head() is null when the argument is empty.
                ObjectValue<PreparedStylesheet> templatesObject = (ObjectValue<PreparedStylesheet>)arguments[0].head();
                if (templatesObject == null) {
                    return EmptySequence.getInstance();
                }
                PreparedStylesheet pss = templatesObject.getObject();
                NodeInfo source = (NodeInfo)arguments[1].head();
                if (source == null) {
                    return EmptySequence.getInstance();
                }
                // A new Controller is made for each call, so parameters set here belong only to
                // this transformation.
                Controller transformer = pss.newController();

                GlobalParameterSet params = new GlobalParameterSet();
                if (arguments.length == 3) {
                    SequenceIterator iter = arguments[2].iterate();
                    Item param;
                    while ((param = iter.next()) != null) {
                        if (param instanceof NodeInfo) {
                            switch (((NodeInfo)param).getNodeKind()) {
                                // For an element or attribute, the node name becomes the parameter
                                // name and its atomized value becomes the value; for example, an
                                // element p containing 5 sets $p to the untyped value "5".
                                case Type.ELEMENT:
                                case Type.ATTRIBUTE:
                                    setTransformerParameter(param, params, source);
                                    break;
                                // For a document node, each child element becomes one parameter,
                                // so a document wrapping elements a and b sets both $a and $b;
                                // text children are ignored by the element test.
                                case Type.DOCUMENT:
                                    AxisIterator kids = ((NodeInfo) param).iterateAxis(
                                            AxisInfo.CHILD, NodeKindTest.ELEMENT);
                                    NodeInfo kid;
                                    while ((kid = kids.next()) != null) {
                                        setTransformerParameter(kid, params, source);
                                    }

                                    break;
                                // Any other node kind, such as text or comment, stops the call
                                // with an error.
                                default:
                                    throw new XPathException("Parameters passed to saxon:transform() must be " +
                                                                     "element, attribute, or document nodes");
                            }
                        } else if (param instanceof MapItem) {
                            // In a map, a string key becomes a parameter name in no namespace, and
                            // a QName key keeps its namespace; keys of any other type are skipped
                            // without an error.
                            for (KeyValuePair pair : (MapItem) param) {
                                AtomicValue key = pair.key;
                                if (key instanceof StringValue) {
                                    params.put(new StructuredQName("", "", key.getStringValue()),
                                               pair.value);
                                } else if (key instanceof QNameValue) {
                                    params.put(((QNameValue) key).getStructuredQName(),
                                               pair.value);
                                }
                            }
                        } else {
                            // Any other item, such as a bare atomic value, raises an error.
                            throw new XPathException("Parameters passed to saxon:transform() must be nodes");
                        }
                    }
                }

                // The result tree is built by the calling controller's builder, so it belongs to
                // the caller's setup. A TinyBuilder is also given the statistics meant for result
                // trees.
                Builder builder =
                        context.getController().makeBuilder();
                if (builder instanceof TinyBuilder) {
                    ((TinyBuilder) builder).setStatistics(Statistics.RESULT_TREE_STATISTICS);
                }

                // Supplied values are converted to the declared types of the stylesheet
                // parameters, so an atomized untyped "5" can be passed to a parameter declared as
                // an integer.
                transformer.setApplyFunctionConversionRulesToExternalVariables(true);
                // This must come before transform, because it binds the collected parameters into
                // the controller.
                transformer.initializeController(params);
                transformer.transform(source, builder);
                // The current root of the builder is the tree the transformation just wrote.
                return builder.getCurrentRoot();
            } catch (TransformerException e) {
                // Transformation failures are rethrown as XPathException, so the XPath caller sees
                // them as dynamic errors.
                throw XPathException.makeXPathException(e);
            }
        }

        /**
         * The name comes from the node itself and the value is its atomized content; source is not
         * used in this method.
         */
        private static void setTransformerParameter(Item param, GlobalParameterSet params, NodeInfo source)
                throws XPathException {
            NodeName name = NameOfNode.makeName((NodeInfo)param);
            Sequence val = ((NodeInfo)param).atomize();
            params.put(name.getStructuredQName(), val);
        }
    }
}
