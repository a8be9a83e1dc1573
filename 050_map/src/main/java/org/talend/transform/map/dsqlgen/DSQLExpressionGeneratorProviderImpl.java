/*
 * Renders one mapping expression as EL text. The expression is converted to an EL tree by the
 * inherited `elNodeFrom`, and an empty string is returned when that yields null. If the
 * expression's function sets a variable, the tree is wrapped in an assignment, and the result is
 * pretty-printed.
 */
package org.talend.transform.map.dsqlgen;

import com.valtano.transform.DSQLExpressionGeneratorProvider;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.func.functions.SetVariableNode;

import org.talend.maplang.el.parser.model.DefaultELNodePrinter;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

public class DSQLExpressionGeneratorProviderImpl extends DSQLExpressionGenerator
    implements DSQLExpressionGeneratorProvider {

    public String exportAsExpression(ExprNode exprNode) {
        ELNode elNode = elNodeFrom(exprNode);
        if (elNode == null) {
            return "";
        }

        // The wrapping only happens after a successful conversion, so a set-variable expression
        // with no EL tree still yields "".
        if (exprNode.getFunc() instanceof SetVariableNode) {
            elNode = assignToVariable(elNode, (SetVariableNode) exprNode.getFunc());
        }
        DefaultELNodePrinter printer = new DefaultELNodePrinter();
        return printer.prettyPrint(elNode);
    }

    private ELNode assignToVariable(ELNode elNode, SetVariableNode variableNode) {
        String variableName = variableNode.getVariableName();
        // The `$` prefix is added only when it is missing: "total" becomes "$total", while
        // "$total" is left as it is.
        if (!variableName.startsWith("$")) {
            variableName = "$" + variableName;
        }
        ELNode variableELNode = new ELNode(ELNodeType.VARIABLE, variableName);
        // Child order matters: the variable target goes first and the assigned value second.
        ELNode assignELNode = new ELNode(ELNodeType.ASSIGN);
        assignELNode.addChild(variableELNode);
        assignELNode.addChild(elNode);
        return assignELNode;
    }
}
