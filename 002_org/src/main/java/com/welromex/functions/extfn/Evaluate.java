/*
 * Registers an XPath extension function that compiles an expression string at run time and
 * evaluates it. When the host expression is compiled, the call object captures the caller's base
 * URI, namespaces and defaults once. On each invocation, prepareExpression builds a fresh static
 * context from that snapshot, declares $p1 to $p9, then parses, type-checks and allocates slots.
 * call then binds the extra arguments to those variables and evaluates with the caller's focus.
 * PreparedExpression carries the compiled expression, its variables and its frame map between the
 * two steps, and serves as the origin of the evaluation context.
 */
package com.welromex.functions.extfn;

import java.util.Iterator;

import net.sf.saxon.expr.ContextOriginator;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.instruct.Executable;
import net.sf.saxon.expr.instruct.InstructionDetails;
import net.sf.saxon.expr.instruct.SlotManager;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.sxpath.IndependentContext;
import net.sf.saxon.sxpath.XPathVariable;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.SequenceType;

/**
 * An extension function to evaluate dynamically-constructed XPath expressions. The first argument
 * is the XPath expression to be evaluated (supplied as a string). The next nine arguments
 * (or fewer) are the variables that the XPath expression can reference in the form $p1, $p2 etc.
 */

public class Evaluate extends ExtensionFunctionDefinition {

    /**
     * Each instance of the saxon:evaluate() function within a query or stylesheet has its
     * own EvaluateCall object.
     */

    private static final StructuredQName qName =
            new StructuredQName("", NamespaceConstant.SAXON, "evaluate");

    public StructuredQName getFunctionQName() {
        return qName;
    }

    public int getMinimumNumberOfArguments() {
        return 1;
    }

    /**
     * Ten arguments allow the expression string plus one value for each of $p1 to $p9.
     */
    public int getMaximumNumberOfArguments() {
        return 10;
    }

    public SequenceType[] getArgumentTypes() {
        return argumentTypes;
    }

    private static final SequenceType[] argumentTypes = new SequenceType[]{
            SequenceType.SINGLE_STRING,
            SequenceType.ANY_SEQUENCE
    };

    public SequenceType getResultType(SequenceType[] argumentTypes) {
        return SequenceType.ANY_SEQUENCE;
    }

    /**
     * Returning true marks the call as needing the caller's focus, which call passes on through
     * setCurrentIterator so that the context item in the dynamic expression is the caller's.
     */
    public boolean dependsOnFocus() {
        return true;
    }

    /**
     * Each call site gets its own EvaluateCall linked back to this definition, so the captured
     * static context belongs to that call site.
     */
    public ExtensionFunctionCall makeCallExpression() {
        EvaluateCall call = new EvaluateCall();
        call.setDefinition(this);
        return call;
    }

    protected static class EvaluateCall extends ExtensionFunctionCall {

        /**
         * Snapshot of the caller's static context, read by prepareExpression; prepareExpression
         * dereferences it, so supplyStaticContext must have run first.
         */
        IndependentContext staticContext;
        InstructionDetails details;

        @Override
        public void supplyStaticContext(StaticContext env, int locationId, Expression[] arguments) throws XPathException {
            env.getConfiguration().checkLicensedFeature(8, "saxon:evaluate", env.getPackageData().getLocalLicenseId());
            // The null check means the snapshot is taken only once per call object, even if the
            // static context is supplied again.
            if (staticContext == null) {
                NamespaceResolver nsContext = env.getNamespaceResolver();
                staticContext = new IndependentContext(env.getConfiguration());
                staticContext.setBaseURI(env.getStaticBaseURI());
                staticContext.setImportedSchemaNamespaces(env.getImportedSchemaNamespaces());
                staticContext.setDefaultFunctionNamespace(env.getDefaultFunctionNamespace());
                staticContext.setDefaultElementNamespace(env.getDefaultElementNamespace());
                Iterator iter = nsContext.iteratePrefixes();
                while (iter.hasNext()) {
                    String prefix = (String) iter.next();
                    // The empty prefix gets no namespace binding here; the default element
                    // namespace was already copied above.
                    if ("".equals(prefix)) {
                        // skip default xmlns setting
                    } else {
                        String uri = nsContext.getURIForPrefix(prefix, true);
                        staticContext.declareNamespace(prefix, uri);
                    }
                }
                // details records the construct type and the call's source location, and is
                // created and copied together with the snapshot.
                details = new InstructionDetails();
                details.setConstructType(2051);
                details.setSystemId(env.getContainingLocation().getSystemId());
                details.setLineNumber(env.getContainingLocation().getLineNumber());
            }
        }

        /**
         * Copies share the same snapshot and details objects by reference rather than rebuilding
         * them.
         */
        public void copyLocalData(ExtensionFunctionCall destination) {
            ((EvaluateCall) destination).staticContext = this.staticContext;
            ((EvaluateCall) destination).details = this.details;
        }

        protected PreparedExpression prepareExpression(String exprText, NodeInfo namespaceOrigin, String functionName, XPathContext context)
                throws XPathException {
            // A new context per evaluation keeps variable declarations and slot allocation from
            // one expression string out of the next.
            IndependentContext env = new IndependentContext(context.getConfiguration());
            env.setBaseURI(staticContext.getStaticBaseURI());
            Executable exec = context.getController().getExecutable();
            env.setExecutable(exec);
            env.setXPathLanguageLevel(30);
            env.setFunctionLibrary(exec.getFunctionLibrary());
            // A supplied node's in-scope namespaces take the place of the captured bindings; only
            // without one are the captured prefixes copied across.
            if (namespaceOrigin != null) {
                env.setNamespaces(namespaceOrigin);
            } else {
                NamespaceResolver resolver = staticContext.getNamespaceResolver();
                Iterator<String> prefixes = resolver.iteratePrefixes();
                while (prefixes.hasNext()) {
                    String prefix = prefixes.next();
                    String uri = resolver.getURIForPrefix(prefix, true);
                    env.declareNamespace(prefix, uri);
                }
                // also carry over the default namespace
                env.declareNamespace("", resolver.getURIForPrefix("", true));
            }
            env.setAllowUndeclaredVariables(true);

            PreparedExpression pexpr = new PreparedExpression();
            pexpr.expStaticContext = env;
            pexpr.variables = new XPathVariable[10];
            // we accept up to 9 context variables named $p1 to $p9
            for (int i = 1; i < 10; i++) {
                // Index i-1 holds $pi, so $p1 sits at index 0 and $p9 at index 8; call relies on
                // this same offset.
                pexpr.variables[i - 1] = env.declareVariable("", "p" + i);
            }

            Expression expr;
            try {
                expr = ExpressionTool.make(exprText, env, 0, 0, null);
            } catch (XPathException e) {
                // The rethrown error names the calling function, keeps the parser's error code and
                // carries the runtime context, so a malformed string surfaces as a dynamic error
                // at the call.
                XPathException err = new XPathException("Static error in XPath expression supplied to " +
                        functionName + ": " +
                        e.getMessage().trim());
                err.setErrorCodeQName(e.getErrorCodeQName());
                err.setXPathContext(context);
                throw err;
            }

            ItemType contextItemType = AnyItemType.getInstance();
            ExpressionVisitor visitor = ExpressionVisitor.make(env);
            expr = ExpressionTool.resolveCallsToCurrentFunction(expr);
            // Type checking assumes any item may be the context item, since the real focus is
            // known only when call runs.
            expr = expr.typeCheck(visitor, new ContextItemStaticInfo(contextItemType, true));

            pexpr.stackFrameMap = env.getStackFrameMap();
            // Slot numbering starts after the variables already in the frame map, so the $p
            // variables keep their slots and one frame sized from this map holds every local.
            ExpressionTool.allocateSlots(expr, pexpr.stackFrameMap.getNumberOfVariables(), pexpr.stackFrameMap);

            pexpr.expression = expr;
            return pexpr;
        }

        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            // A clean major context gives the dynamic expression its own stack frame instead of
            // the caller's local variables.
            XPathContextMajor cleanContext = context.newCleanContext();

            // Parse the expression

            String exprText = arguments[0].head().getStringValue();

            PreparedExpression pexpr = prepareExpression(exprText, null, "saxon:evaluate", cleanContext);
            cleanContext.setOrigin(pexpr);

            // Allocate memory for the local stack frame

            cleanContext.openStackFrame(pexpr.stackFrameMap);

            // Set the values of the extra-context variables

            for (int i = 1; i < arguments.length; i++) {
                // Argument i feeds $pi. For evaluate('$p1 + $p2', 3, 4), arguments has length 3,
                // so the slots of $p1 and $p2 receive 3 and 4 and the result is 7. $p3 to $p9 are
                // never set here.
                int slot = pexpr.variables[i - 1].getLocalSlotNumber();
                // The argument is read fully into a SequenceExtent, so the variable can be read
                // more than once.
                cleanContext.setLocalVariable(slot, SequenceExtent.makeSequenceExtent(arguments[i].iterate()));
            }

            // Evaluate the expression in this context and return the result

            cleanContext.setCurrentIterator(context.getCurrentIterator());
            // The result is wrapped lazily, so items are computed as the caller consumes them,
            // after this method has returned.
            return SequenceTool.toLazySequence(pexpr.expression.iterate(cleanContext));

        }


    }

    /**
     * Class to hold the components of a "prepared" expression that can be evaluated
     * many times
     */

    public static class PreparedExpression implements ContextOriginator {
        /**
         * Static context the expression was compiled against.
         */
        public IndependentContext expStaticContext;
        public Expression expression;
        /**
         * $p1 to $p9 in declaration order; call looks up their slot numbers here.
         */
        public XPathVariable[] variables;
        /**
         * Frame layout that call passes to openStackFrame, so the frame has room for every
         * allocated slot.
         */
        public SlotManager stackFrameMap;
    }

}
