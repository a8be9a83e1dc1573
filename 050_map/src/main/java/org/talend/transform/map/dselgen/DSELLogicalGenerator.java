package org.talend.transform.map.dselgen;

import com.valtano.transform.func.functions.BooleanNotNode;
import com.valtano.transform.func.functions.ChoiceNode;
import com.valtano.transform.func.functions.ChoiceValueNode;
import com.valtano.transform.func.functions.FalseNode;
import com.valtano.transform.func.functions.IfThenElseNode;
import com.valtano.transform.func.functions.IfThenNode;
import com.valtano.transform.func.functions.TrueNode;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

/**
 * Class capable of dsel logical generation
 */
public class DSELLogicalGenerator extends DSELGeneratorBase
{
    /**
     * !
     * 
     * @param booleanNotNode ...
     * @param operand ...
     * @return the resulting !
     */
    public ELNode from(BooleanNotNode booleanNotNode, ELNode operand)
    {
        // The NOT node gets the operand as its only child.
        return from(ELNodeType.NOT, "!", operand);
    }

    /**
     * ifThenElse
     * 
     * @param ifThenElseNode ...
     * @param ifOperand ...
     * @param thenOperand ...
     * @param elseOperand ...
     * @return the resulting ifThenElse
     */
    public ELNode from(IfThenElseNode ifThenElseNode, ELNode ifOperand, ELNode thenOperand, ELNode elseOperand)
    {
        return ifThenElse(ifOperand, thenOperand, elseOperand);
    }

    /**
     * false value generation
     * 
     * @param falseNode ...
     * @return the resulting false value
     */
    public ELNode from(FalseNode falseNode)
    {
        return new ELNode(ELNodeType.BOOLEAN_LITERAL, "false");
    }

    /**
     * true value generation
     * 
     * @param trueNode ...
     * @return the resulting true value
     */
    public ELNode from(TrueNode trueNode)
    {
        return new ELNode(ELNodeType.BOOLEAN_LITERAL, "true");
    }

    /**
     * Build if then else
     * 
     * @param condition the condition
     * @param thenOperand the linked then statement
     * @param elseOperand the linked else statement
     * @return the if then else generated
     */
    public static ELNode ifThenElse(ELNode condition, ELNode thenOperand, ELNode elseOperand)
    {

        ELNode finalThenOperand = thenOperand;
        // getImage() is called on both branches, so a null then or else operand throws here.
        // Detection uses the image text alone.
        if (thenOperand.getImage().equals("ifThenElse") || thenOperand.getImage().equals("ifThen")) {
            // can't nest if, so wrap it in an EXPR_BLOCK
            finalThenOperand = new ELNode(ELNodeType.EXPR_BLOCK);
            finalThenOperand.addChild(thenOperand);
        }
        ELNode finalElseOperand = elseOperand;
        if (elseOperand.getImage().equals("ifThenElse")) {
            // can't nest if, so wrap it in an EXPR_BLOCK
            finalElseOperand = new ELNode(ELNodeType.EXPR_BLOCK);
            finalElseOperand.addChild(elseOperand);
        }

        // The children are always CONDITION, THEN, ELSE in that order. The ChoiceNode builder
        // relies on index 0 being the condition and index 1 the then branch.
        return from(ELNodeType.IF_THEN_ELSE, "ifThenElse", from(ELNodeType.CONDITION, "if", condition),
                from(ELNodeType.THEN, "then", finalThenOperand), from(ELNodeType.ELSE, "else", finalElseOperand));

    }

    /**
     * ifThen
     * 
     * @param ifThenNode ...
     * @param ifOperand ...
     * @param thenOperand ...
     * @return the resulting ifThen
     */
    public ELNode from(IfThenNode ifThenNode, ELNode ifOperand, ELNode thenOperand)
    {
        return ifThen(ifOperand, thenOperand);
    }

    /**
     * Build if then
     * 
     * @param condition the condition
     * @param thenOperand the linked then statement
     * @return the if then generated
     */
    public static ELNode ifThen(ELNode condition, ELNode thenOperand)
    {

        ELNode finalThenOperand = thenOperand;
        // ifThen also uses type IF_THEN_ELSE; only its "ifThen" image tells it apart.
        if (thenOperand.getImage().equals("ifThen")) {
            // can't nest if, so wrap it in an EXPR_BLOCK
            finalThenOperand = new ELNode(ELNodeType.EXPR_BLOCK);
            finalThenOperand.addChild(thenOperand);
        }

        return from(ELNodeType.IF_THEN_ELSE, "ifThen", from(ELNodeType.CONDITION, "if", condition),
                from(ELNodeType.THEN, "then", finalThenOperand));
    }

    /**
     * Build choice
     * 
     * @param choiceNode the ChoiceNode which contains the choice graph
     * @param defaultOperand the default Otherwise statement
     * @return the resulting dsel
     */
    public static ELNode from(ChoiceNode choiceNode, ELNode defaultOperand, ELNode... operands)
    {
        // With no choice values the default is returned alone, and it may be null.
        if (operands == null || operands.length <= 0) {
            return defaultOperand;
        }

        // All choice values are flattened into one node as successive if/then pairs. Example:
        // values (c1,v1) and (c2,v2) with default d give ifThenElse[if c1, then v1, if c2, then
        // v2, else d].
        ELNode mainIfThenElse = from(ELNodeType.IF_THEN_ELSE, "ifThenElse");
        for (ELNode operand : operands) {
        	// Null entries come from ChoiceValueNode conversions that had a null condition.
        	if(operand == null) {
        		continue;
        	}
            // exclude 'if then' statement without else.
            if (operand != null && operand.getType().equals(ELNodeType.IF_THEN_ELSE)) {
                // Only children 0 and 1 (CONDITION and THEN) are copied; operands of any other
                // type are dropped.
                mainIfThenElse.addChild(operand.getChild(0));
                mainIfThenElse.addChild(operand.getChild(1));
            }
        }

        // Build default Else statement if any.
        if (defaultOperand != null) {
            ELNode elseNode = from(ELNodeType.ELSE, "else", defaultOperand);
            mainIfThenElse.addChild(elseNode);
        }

        return mainIfThenElse;
    }

    /**
     * Build the choice node value from a condition and its value
     * 
     * @param choiceValueNode the choiceValueNode ... kept just for the signature but not used
     * @param conditionOperand the condition child
     * @param valueOperand the value child
     * @return if (condition) then {value}
     */
    public static ELNode from(ChoiceValueNode choiceValueNode, ELNode conditionOperand, ELNode valueOperand)
    {
    	// A null condition yields null, so the ChoiceNode builder skips this value.
    	if(conditionOperand == null){
    		return null;
    	}
        // Only CONDITION and THEN children are built here even though the image is "ifThenElse".
        // The ChoiceNode builder adds the single ELSE.
        return from(ELNodeType.IF_THEN_ELSE,"ifThenElse",
                        from(ELNodeType.CONDITION, "if", conditionOperand),
                        from(ELNodeType.THEN, "then", valueOperand));
    }
}
