package org.talend.transform.map.dsqlgen;

import com.valtano.transform.expr.ExprNode;

/**
 * Exception potentially thrown by DSQLGenerator during its execution.
 * A DSQLGeneratorException contains:
 * <ul>
 * <li>A message id (to get a human readable message)
 * <li>All execution context information provided to the DSQLGenerator at the moment of 
 * exception throw.
 * </ul> 
 */
public class DSQLGeneratorException extends RuntimeException {

    public DSQLGeneratorException(String msgId, ExprNode expr, Object... args) {
        super(Messages.getMessage(msgId, getArgs(expr, args)));
    }

    public DSQLGeneratorException(String msgId, Object... args) {
        super(Messages.getMessage(msgId, args));
    }

    /**
     * Appends the text of the expression's enclosing node as the last message argument. Example:
     * args ("x", "y") become ("x", "y", node text). A null args array gives a one-element array.
     */
    private static Object[] getArgs(ExprNode expr, Object...argsIn) {
        Object[] args = new Object[argsIn == null? 1: argsIn.length + 1];
        if (argsIn != null) {
            System.arraycopy(argsIn, 0, args, 0, argsIn.length);
        }
        args[args.length - 1] = expr.getEnclosingNode().toString();
        return args;
    }
}
