/*
 * Defines the saxon:eval extension function, which runs an expression prepared earlier through the
 * Evaluate class it extends. The first argument is the prepared expression wrapped as an external
 * object. Up to nine more arguments supply values, in order, for that expression's declared
 * variables. Binding a call records instruction details and checks that the configuration permits
 * the feature. Evaluating it opens a new stack frame laid out by the prepared expression, fills
 * the variable slots, passes on the caller's focus and returns the result lazily.
 */
package com.welromex.functions.extfn;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.instruct.InstructionDetails;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.JavaExternalObjectType;
import net.sf.saxon.value.ObjectValue;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.SequenceType;

/**
 * This extension function executes a supplied XPath expression that has been compiled previously.
 */


public class Eval extends Evaluate {

    /**
     * Used in getArgumentTypes to build the external object type of the first argument.
     */
    Configuration config;

    public Eval(Configuration config) {
        this.config = config;
    }

    private static final StructuredQName qName =
            new StructuredQName("", "http://saxon.sf.net/", "eval");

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
        return 10;
    }

    @Override
    public SequenceType[] getArgumentTypes() {
        ItemType pxType = new JavaExternalObjectType(Evaluate.PreparedExpression.class, config);
        return new SequenceType[]{
                SequenceType.makeSequenceType(pxType, 16384),
                SequenceType.ANY_SEQUENCE
        };
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.ANY_SEQUENCE;
    }

    @Override
    public boolean dependsOnFocus() {
        // True because call hands the caller's current iterator to the evaluated expression, so
        // the result can change with the context item.
        return true;
    }

    @Override
    public ExtensionFunctionCall makeCallExpression() {
        EvalCall call = new EvalCall();
        call.setDefinition(this);
        return call;
    }

    private static class EvalCall extends Evaluate.EvaluateCall  {
        @Override
        public void supplyStaticContext(StaticContext env, int locationId, Expression[] arguments) throws XPathException {
            // details is inherited from EvaluateCall. It records the system id and line number of
            // the location that contains this call.
            details = new InstructionDetails();
            details.setConstructType(2051);
            details.setSystemId(env.getContainingLocation().getSystemId());
            details.setLineNumber(env.getContainingLocation().getLineNumber());
            env.getConfiguration().checkLicensedFeature(
                    8, "saxon:eval", env.getPackageData().getLocalLicenseId());
        }

        @Override
        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            // A clean context gives the prepared expression its own local-variable frame, because
            // the caller's frame slots need not match pexpr's stack frame map.
            XPathContextMajor evalContext = context.newCleanContext();
            ObjectValue px = (ObjectValue)arguments[0].head();
            Evaluate.PreparedExpression pexpr = (Evaluate.PreparedExpression)px.getObject();
            evalContext.setOrigin(pexpr);
            evalContext.openStackFrame(pexpr.stackFrameMap);
            // bind the remaining arguments to the expression's declared variables
            for (int i=1; i<arguments.length; i++) {
                // Argument i binds to variables[i-1]: with three arguments, arguments[1] goes to
                // the slot of variables[0] and arguments[2] to the slot of variables[1]. Each
                // extra argument needs a matching declared variable, and each value is read fully
                // into a SequenceExtent before evaluation starts.
                int slot = pexpr.variables[i-1].getLocalSlotNumber();
                evalContext.setLocalVariable(slot,
                                        SequenceExtent.makeSequenceExtent(arguments[i].iterate()));
            }
            // Gives the new context the caller's focus, so the evaluated expression sees the same
            // context item, position and size.
            evalContext.setCurrentIterator(context.getCurrentIterator());
            // Items are computed as the caller reads them, which can be after this method has
            // returned.
            return SequenceTool.toLazySequence(pexpr.expression.iterate(evalContext));
        }
    }

}
