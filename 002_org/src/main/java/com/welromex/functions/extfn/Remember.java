package com.welromex.functions.extfn;

import net.sf.saxon.Controller;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;

/**
 * This class implements the saxon:remember function
 * This can be used for any non-streamable function (typically, a user function) to ensure that
 * if the function is called twice with the same starting node, the second call returns the
 * result computed during the first call.
 */
public class Remember extends ExtensionFunctionDefinition {
    /**
     * Registered in the Saxon namespace as saxon:remember().
     */
    private final static StructuredQName qName =
            new StructuredQName("", NamespaceConstant.SAXON, "remember");

    /**
     * Results are stored as controller user data for the first-argument item under this name.
     */
    private static final String storeName = "remember-memo";

    public StructuredQName getFunctionQName() {
        return qName;
    }

    public int getMinimumNumberOfArguments() {
        return 2;
    }

    public int getMaximumNumberOfArguments() {
        return 2;
    }

    public SequenceType[] getArgumentTypes() {
        return argumentTypes;
    }

    private static final SequenceType[] argumentTypes =
            new SequenceType[]{SequenceType.OPTIONAL_ITEM, SequenceType.ANY_SEQUENCE};



    /**
     * Result type of the function: any sequence
     *
     * @param suppliedArgumentTypes the types of the arguments supplied to this call, where known. If the
     *                              types of the arguments are not known statically, the array should contain
     *                              null values
     */
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.ANY_SEQUENCE;
    }

    public ExtensionFunctionCall makeCallExpression() {
        return new RememberCall();
    }

    private static class RememberCall extends ExtensionFunctionCall {

        /**
         * Actual function implementation
         *
         * @param context   the dynamic evaluation context
         * @param arguments the actual values of the arguments supplied
         * @return the result returned by the function
         */
        @Override
        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            Item ni = arguments[0].head();
            Controller controller = context.getController();
            Sequence value;
            // With an empty first argument nothing is looked up or stored, so the second argument
            // is evaluated on every call.
            if (ni != null) {
                value = (Sequence) controller.getUserData(ni, storeName);
                // On a hit, the stored result is returned whatever the second argument is this
                // time. The cache lasts as long as the controller.
                if (value != null) {
                    return value;
                }
            }
            // The value is fully evaluated so the same stored value can be returned on later
            // calls.
            value = SequenceTool.toGroundedValue(arguments[1].iterate());
            if (ni != null) {
                controller.setUserData(ni, storeName, value);
            }
            return value;
        }



    }

}
