package com.welromex.functions.extfn;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.instruct.Executable;
import net.sf.saxon.expr.instruct.InstructionDetails;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.sxpath.IndependentContext;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ManualIterator;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.SequenceType;

/**
 * An extension function to evaluate dynamically constructed XPath expressions. This version
 * differs from saxon:evaluate() in that the dynamic expression is held inside a "holder" xml element.
 */

public class EvaluateNode extends Evaluate {

    /**
     * Each instance of the saxon:evaluate-node() function within a query or stylesheet has its
     * own EvaluateNodeCall object.
     */

    private static final StructuredQName qName =
            new StructuredQName("", NamespaceConstant.SAXON, "evaluate-node");

    public StructuredQName getFunctionQName() {
        return qName;
    }

    public int getMinimumNumberOfArguments() {
        return 1;
    }

    /**
     * The function takes exactly one argument, the holder node.
     */
    public int getMaximumNumberOfArguments() {
        return 1;
    }

    public SequenceType[] getArgumentTypes() {
        return new SequenceType[]{SequenceType.SINGLE_NODE};
    }

    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.ANY_SEQUENCE;
    }

    public ExtensionFunctionCall makeCallExpression() {
        EvaluateNodeCall call = new EvaluateNodeCall();
        call.setDefinition(this);
        return call;
    }

    private static class EvaluateNodeCall extends EvaluateCall {



        @Override
        public void supplyStaticContext(StaticContext env, int locationId, Expression[] arguments) throws XPathException {
            env.getConfiguration().checkLicensedFeature(8, "saxon:evaluate-node", env.getPackageData().getLocalLicenseId());
            // Only the configuration is captured here. The base URI and namespaces come from the
            // holder node at run time.
            if (staticContext == null) {
                staticContext = new IndependentContext(env.getConfiguration());
                // all the other data is collected at run-time from the expression itself
                details = new InstructionDetails();
                details.setConstructType(2051);
                details.setSystemId(env.getContainingLocation().getSystemId());
                details.setLineNumber(env.getContainingLocation().getLineNumber());
            }
        }

        /**
         * This overload takes a node rather than text, so it does not replace the superclass
         * version. It declares no $p variables, and the text is the node's string value.
         */
        protected PreparedExpression prepareExpression(NodeInfo node, String functionName, XPathContext context)
                throws XPathException {
            // Each evaluation copies the captured context, so settings taken from one node never
            // carry over to the next.
            IndependentContext env = new IndependentContext(staticContext);
            Executable exec = context.getController().getExecutable();
            PreparedExpression pexpr = new PreparedExpression();
            pexpr.expStaticContext = env;
            env.setBaseURI(node.getBaseURI());
            env.setFunctionLibrary(exec.getFunctionLibrary());
            // Prefixes in the expression resolve through the in-scope namespaces of the holder
            // node.
            env.setNamespaces(node);
            String exprText = node.getStringValue();

            Expression expr;
            try {
                expr = ExpressionTool.make(exprText, env, 0, 0, null);
            } catch (XPathException e) {
                XPathException err = new XPathException("Static error in XPath expression supplied to " +
                        functionName + ": " + e.getMessage().trim());
                err.setXPathContext(context);
                throw err;
            }

            // The context item may be any item when the expression is type-checked.
            ItemType contextItemType = Type.ITEM_TYPE;
            ExpressionVisitor visitor = ExpressionVisitor.make(env);
            expr = expr.typeCheck(visitor, new ContextItemStaticInfo(contextItemType, true));

            pexpr.stackFrameMap = env.getStackFrameMap();
            // Slots for the expression's own locals start after any variables already in the frame
            // map.
            ExpressionTool.allocateSlots(expr, pexpr.stackFrameMap.getNumberOfVariables(), pexpr.stackFrameMap);

            pexpr.expression = expr;
            return pexpr;
        }
        /**
         * Method to invoke the function
         */

        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            // A clean context keeps the caller's local variables out of reach of the dynamic
            // expression.
            XPathContextMajor cleanContext = context.newCleanContext();

            // Parse the expression held in the supplied node

            NodeInfo node = (NodeInfo) arguments[0].head();

            PreparedExpression pexpr = prepareExpression(node, "saxon:evaluate-node", cleanContext);
            cleanContext.setOrigin(pexpr);

            // Allocate memory for the local stack frame

            cleanContext.openStackFrame(pexpr.stackFrameMap);

            // Set up a one-item iterator so that the argument to saxon:evaluate-node()
            // is the context item
            ManualIterator single = new ManualIterator(node);
            // The holder node becomes the only item in the focus, so "." in the expression means
            // the holder itself, not the caller's context item.
            cleanContext.setCurrentIterator(single);

            // Evaluate the expression in this context and return the result
            return SequenceTool.toLazySequence(pexpr.expression.iterate(cleanContext));
        }


    }


}
