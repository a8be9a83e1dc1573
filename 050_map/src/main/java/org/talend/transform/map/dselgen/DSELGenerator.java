/*
 * Converts the mapping tool's function nodes into DSEL expression trees built from ELNode objects.
 * Each from overload takes one function node plus its operands, which are already ELNodes. It
 * passes them to a generator for one area: compare, boolean, string, arithmetic, date-time,
 * logical, XPath, constant or general functions. Variable and property reads are built here
 * directly with the base class helpers. The returned node is the parent node, which the caller
 * places wherever the expression belongs.
 */
package org.talend.transform.map.dselgen;

import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.func.functions.AbsNode;
import com.valtano.transform.func.functions.AddToDateTimeNode;
import com.valtano.transform.func.functions.BinaryOpNode;
import com.valtano.transform.func.functions.BooleanNode;
import com.valtano.transform.func.functions.BooleanNotNode;
import com.valtano.transform.func.functions.ChoiceNode;
import com.valtano.transform.func.functions.ChoiceValueNode;
import com.valtano.transform.func.functions.CompareNode;
import com.valtano.transform.func.functions.ConcatFirstPresentNode;
import com.valtano.transform.func.functions.ConcatLastPresentNode;
import com.valtano.transform.func.functions.ConcatNode;
import com.valtano.transform.func.functions.ConstIfBlankNode;
import com.valtano.transform.func.functions.ConstNode;
import com.valtano.transform.func.functions.ContainsNode;
import com.valtano.transform.func.functions.CountNode;
import com.valtano.transform.func.functions.ExtractFromDateTimeNode;
import com.valtano.transform.func.functions.FalseNode;
import com.valtano.transform.func.functions.FormatDateTimeNode;
import com.valtano.transform.func.functions.GetContextVariableNode;
import com.valtano.transform.func.functions.GetCurrentDateTimeNode;
import com.valtano.transform.func.functions.GetElemPropNode;
import com.valtano.transform.func.functions.GetPropNode;
import com.valtano.transform.func.functions.GetVariableNode;
import com.valtano.transform.func.functions.HasValueNode;
import com.valtano.transform.func.functions.IfThenElseNode;
import com.valtano.transform.func.functions.IfThenNode;
import com.valtano.transform.func.functions.IndexOfNode;
import com.valtano.transform.func.functions.JavaNode;
import com.valtano.transform.func.functions.LowerCaseNode;
import com.valtano.transform.func.functions.MapValuesNode;
import com.valtano.transform.func.functions.MatchesNode;
import com.valtano.transform.func.functions.ParseDateTimeNode;
import com.valtano.transform.func.functions.ReplaceNode;
import com.valtano.transform.func.functions.RightAlignNode;
import com.valtano.transform.func.functions.RoundNode;
import com.valtano.transform.func.functions.TranslateNode;
import com.valtano.transform.func.functions.TrimNode;
import com.valtano.transform.func.functions.TrueNode;
import com.valtano.transform.func.functions.UpperCaseNode;
import com.valtano.transform.func.functions.ValueMappingNode;
import com.valtano.transform.func.functions.XPathNode;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

public class DSELGenerator extends DSELGeneratorBase
{
	/**
	 * Each generator is created once per DSELGenerator and reused for every call. The choice,
	 * choice-value, map-values, value-mapping, Java, context-variable and element-property cases
	 * call static methods instead and need no instance.
	 */
	private final DSELCompareGenerator _dselCompareGen = new DSELCompareGenerator();
    private final DSELBooleanGenerator _dselBooleanGen = new DSELBooleanGenerator();
    private final DSELFunctionGenerator _dselFunctionGen = new DSELFunctionGenerator();
    private final DSELConstantGenerator _dselConstantGen = new DSELConstantGenerator();

    private final DSELArithmeticGenerator _dselArithmeticGen = new DSELArithmeticGenerator();
    private final DSELDateTimeGenerator _dselDateTimeGen = new DSELDateTimeGenerator();
    private final DSELLogicalGenerator _dselLogicalGen = new DSELLogicalGenerator();
    private final DSELStringGenerator _dselStringGen = new DSELStringGenerator();
    private final DSELXpathGenerator _dselXpathGen = new DSELXpathGenerator();


    /**
     * HasValueNode goes to the general function generator, like the three concatenation nodes
     * below.
     */
    @SuppressWarnings ("deprecation")
    public ELNode from(HasValueNode func, ELNode operand) {
    	return _dselFunctionGen.from(func, operand);
    }

    public ELNode from(BooleanNode func, ELNode... operands) {
    	return _dselBooleanGen.from(func, operands);
    }

    public ELNode from(CompareNode func, ELNode leftOperand, ELNode rightOperand) {
    	return _dselCompareGen.from(func, leftOperand, rightOperand);
    }

    public ELNode from(ConcatNode func, ELNode... operands) {
        return _dselFunctionGen.from(func, operands);
    }

    public ELNode from(ConcatFirstPresentNode func, ELNode... operands) {
        return _dselFunctionGen.from(func, operands);
    }

    public ELNode from(ConcatLastPresentNode func, ELNode... operands) {
    	return _dselFunctionGen.from(func, operands);
    }

    public ELNode from(ConstNode func) {
    	return _dselConstantGen.from(func);
    }

    public ELNode from(ConstIfBlankNode func, ELNode leftOperand){
    	return _dselConstantGen.from(func, leftOperand);
    }

    /**
     * toDSELVarName turns unsupported characters into underscores and guarantees a leading $. The
     * result is a VARIABLE node with no children.
     */
    public ELNode from(GetVariableNode func) {
        String varName = toDSELVarName(func.getVariableName());
        return from(ELNodeType.VARIABLE, varName);
    }

    public ELNode from(GetContextVariableNode func){
    	return DSELFunctionGenerator.from(func);
    }

    /**
     * When valueOperand is null, the string generator falls back to the node's own contained text
     * as a quoted literal. It throws DSELGeneratorException if that text is null or empty.
     */
    public ELNode from(ContainsNode funcNode, ELNode stringOperand, ELNode valueOperand) {
    	return _dselStringGen.from(funcNode, stringOperand, valueOperand);
    }

    public ELNode from(XPathNode funcNode, ELNode inputOperand, ELNode... argOperands) {
    	return _dselXpathGen.from(funcNode, inputOperand, argOperands);
    }

    /**
     * The generated expression is indexOf(...) + 1, so positions become 1-based. A match at
     * 0-based index 2 yields 3, and a miss (-1) yields 0.
     */
    public ELNode from(IndexOfNode funcNode, ELNode stringOperand, ELNode valueOperand) {
    	return _dselStringGen.from(funcNode, stringOperand, valueOperand);
    }

    public ELNode from(LowerCaseNode funcNode, ELNode operand) {
    	return _dselStringGen.from(funcNode, operand);
    }

    /**
     * Generated as find with seven arguments. After the string and regex come case-insensitivity
     * (the negation of isCaseSensitive), single-line mode, a fixed 10000 ms timeout,
     * ignore-whitespace, and multiline. Single-line and multiline both come from isFirstOccurrence
     * but in opposite senses. A null regex operand falls back to the node's regex and throws if
     * that is blank.
     */
    public ELNode from(MatchesNode funcNode, ELNode stringOperand, ELNode regExOperand) {
    	return _dselStringGen.from(funcNode, stringOperand, regExOperand);
    }

    /**
     * A null regex operand falls back to the node's pattern and throws if the pattern is blank. A
     * null replacement falls back to the node's replacement string, or to the empty literal. The
     * first-occurrence flag is appended as a boolean literal.
     */
    public ELNode from(ReplaceNode funcNode, ELNode stringOperand, ELNode regExOperand, ELNode replacementOperand) {
    	return _dselStringGen.from(funcNode, stringOperand, regExOperand, replacementOperand);
    }

    /**
     * A null length operand is replaced by the node's max length as an integer literal. A false
     * boolean literal is always appended as the third argument.
     */
    public ELNode from(RightAlignNode funcNode, ELNode stringOperand, ELNode maxLengthOperand) {
    	return _dselStringGen.from(funcNode, stringOperand, maxLengthOperand);
    }

    /**
     * Uses the same fallbacks as replace: blank characters-to-replace throws, and missing
     * replacement characters become the empty literal.
     */
    public ELNode from(TranslateNode funcNode, ELNode stringOperand, ELNode charsToReplaceOperand, ELNode replacementOperand) {
    	return _dselStringGen.from(funcNode, stringOperand, charsToReplaceOperand, replacementOperand);
    }

    public ELNode from(TrimNode funcNode, ELNode operand) {
    	return _dselStringGen.from(funcNode, operand);
    }

    public ELNode from(UpperCaseNode funcNode, ELNode operand) {
    	return _dselStringGen.from(funcNode, operand);
    }

    /**
     * Builds an equality comparison between two converted operands without needing a CompareNode.
     */
    public ELNode equalFrom(ELNode leftOperand, ELNode rightOperand) {
    	return _dselCompareGen.equalFrom(leftOperand, rightOperand);
    }

    /**
     * Creates a FUNCTION_CALL node whose image is functionName and attaches the operands as
     * children in order. For example, elNodeFrom("trim", x) gives a call node with one child.
     */
    public ELNode elNodeFrom(String functionName, ELNode... operands) {
        return this.from(DSELFunctionGenerator.elFunction(functionName), operands);
    }

    /**
     * A NONE-typed node whose image is the raw text s, with no children.
     */
    public ELNode from(String s) {
    	return this.from(ELNodeType.NONE, s);
    }


    public ELNode from(AbsNode func, ELNode operand) {
    	return _dselArithmeticGen.from(func, operand);
    }

    public ELNode from(CountNode func, ELNode operand) {
    	return _dselArithmeticGen.from(func, operand);
    }

    public ELNode from(BinaryOpNode func, ELNode leftOperand, ELNode rightOperand) {
    	return _dselArithmeticGen.from(func, leftOperand, rightOperand);
    }

    /**
     * Builds an addition of two converted operands without an arithmetic function node.
     */
    public ELNode fromAdd(ELNode leftOperand, ELNode rightOperand) {
    	return _dselArithmeticGen.add(leftOperand, rightOperand);
    }

    public ELNode from(RoundNode func, ELNode operand, ELNode scaleOperand, ELNode roundModeOperand) {
    	return _dselArithmeticGen.from(func, operand, scaleOperand, roundModeOperand);
    }

    /**
     * Same path as GetVariableNode, except the name comes from the node's property.
     */
    public ELNode from(GetPropNode func) {
        String varName = toDSELVarName(func.getProperty());
        return from(ELNodeType.VARIABLE, varName);
    }

    public ELNode from(BooleanNotNode func, ELNode operand) {
    	return _dselLogicalGen.from(func, operand);
    }

    /**
     * The logical generator wraps the then branch in an EXPR_BLOCK when that branch is itself an
     * ifThenElse or ifThen. It does the same for an else branch that is an ifThenElse, because ifs
     * cannot nest directly.
     */
    public ELNode from(IfThenElseNode func, ELNode conditionOperand, ELNode thenOperand, ELNode elseOperand, ExprHolderNode enclosingNode) {
    	return _dselLogicalGen.from(func, conditionOperand, thenOperand, elseOperand);
    }

    /**
     * For ifThen, only a nested ifThen in the then branch gets the EXPR_BLOCK wrapper.
     */
    public ELNode from(IfThenNode func, ELNode conditionOperand, ELNode thenOperand) {
    	return _dselLogicalGen.from(func, conditionOperand, thenOperand);
    }

    /**
     * Produces the boolean literal false; the TrueNode overload below produces true.
     */
    public ELNode from(FalseNode func){
    	return _dselLogicalGen.from(func);
    }

    public ELNode from(TrueNode func){
    	return _dselLogicalGen.from(func);
    }

    /**
     * With no operands, the default operand is returned unchanged. Otherwise each IF_THEN_ELSE
     * operand adds its first two children (if and then) to one flat ifThenElse, null operands are
     * skipped, and a non-null default becomes the final else. Example: two choice values plus a
     * default give five children: if, then, if, then, else.
     */
    public ELNode from(ChoiceNode func, ELNode defaultOperand, ELNode... operands) {
    	return DSELLogicalGenerator.from(func, defaultOperand, operands);
    }

    /**
     * Returns null when the condition is null, and the ChoiceNode overload skips that null.
     * Otherwise it returns an ifThenElse node that holds only if and then children.
     */
    public ELNode from(ChoiceValueNode func, ELNode conditionOperand, ELNode thenOperand){
    	return DSELLogicalGenerator.from(func, conditionOperand, thenOperand);
    }

    /**
     * Date-time arithmetic, extraction, current time, parsing and formatting all go to the single
     * date-time generator instance.
     */
    public ELNode from(AddToDateTimeNode func, ELNode leftOperand, ELNode rightOperand){
    	return _dselDateTimeGen.from(func, leftOperand, rightOperand);
    }

    public ELNode from(ExtractFromDateTimeNode func, ELNode leftOperand){
    	return _dselDateTimeGen.from(func, leftOperand);
    }

    public ELNode from(GetCurrentDateTimeNode func){
    	return _dselDateTimeGen.from(func);
    }

    public ELNode from(ParseDateTimeNode func, ELNode leftOperand){
    	return _dselDateTimeGen.from(func, leftOperand);
    }

    public ELNode from(FormatDateTimeNode func, ELNode leftOperand){
    	return _dselDateTimeGen.from(func, leftOperand);
    }

    /**
     * Map-values and value-mapping nodes go to static methods of the general function generator,
     * with their mapping operands passed through as given.
     */
    public ELNode from(MapValuesNode func, ELNode mapValueRefOperand, ELNode... valuesMappingOperand){
    	return DSELFunctionGenerator.from(func, mapValueRefOperand, valuesMappingOperand);
    }

    public ELNode from(ValueMappingNode func, ELNode outputOperand, ELNode... inputOperands){
    	return DSELFunctionGenerator.from(func, outputOperand, inputOperands);
    }

    public ELNode from(JavaNode func, ELNode... operands){
    	return DSELFunctionGenerator.from(func, operands);
    }

    /**
     * Element property reads take the already converted path node as their only operand.
     */
    public ELNode from(GetElemPropNode func, ELNode pathNode){
    	return DSELFunctionGenerator.from(func, pathNode);
    }

}
