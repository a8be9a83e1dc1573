package org.talend.transform.expression.language;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link AvroExprParser}.
 */
public interface AvroExprListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#script}.
	 * @param ctx the parse tree
	 */
	void enterScript(AvroExprParser.ScriptContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#script}.
	 * @param ctx the parse tree
	 */
	void exitScript(AvroExprParser.ScriptContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#block}.
	 * @param ctx the parse tree
	 */
	void enterBlock(AvroExprParser.BlockContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#block}.
	 * @param ctx the parse tree
	 */
	void exitBlock(AvroExprParser.BlockContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#stat}.
	 * @param ctx the parse tree
	 */
	void enterStat(AvroExprParser.StatContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#stat}.
	 * @param ctx the parse tree
	 */
	void exitStat(AvroExprParser.StatContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#ifStat}.
	 * @param ctx the parse tree
	 */
	void enterIfStat(AvroExprParser.IfStatContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#ifStat}.
	 * @param ctx the parse tree
	 */
	void exitIfStat(AvroExprParser.IfStatContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#condition}.
	 * @param ctx the parse tree
	 */
	void enterCondition(AvroExprParser.ConditionContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#condition}.
	 * @param ctx the parse tree
	 */
	void exitCondition(AvroExprParser.ConditionContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#thenBlock}.
	 * @param ctx the parse tree
	 */
	void enterThenBlock(AvroExprParser.ThenBlockContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#thenBlock}.
	 * @param ctx the parse tree
	 */
	void exitThenBlock(AvroExprParser.ThenBlockContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#elseBlock}.
	 * @param ctx the parse tree
	 */
	void enterElseBlock(AvroExprParser.ElseBlockContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#elseBlock}.
	 * @param ctx the parse tree
	 */
	void exitElseBlock(AvroExprParser.ElseBlockContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#switchStat}.
	 * @param ctx the parse tree
	 */
	void enterSwitchStat(AvroExprParser.SwitchStatContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#switchStat}.
	 * @param ctx the parse tree
	 */
	void exitSwitchStat(AvroExprParser.SwitchStatContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#switchExpr}.
	 * @param ctx the parse tree
	 */
	void enterSwitchExpr(AvroExprParser.SwitchExprContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#switchExpr}.
	 * @param ctx the parse tree
	 */
	void exitSwitchExpr(AvroExprParser.SwitchExprContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#caseClause}.
	 * @param ctx the parse tree
	 */
	void enterCaseClause(AvroExprParser.CaseClauseContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#caseClause}.
	 * @param ctx the parse tree
	 */
	void exitCaseClause(AvroExprParser.CaseClauseContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#caseLiteral}.
	 * @param ctx the parse tree
	 */
	void enterCaseLiteral(AvroExprParser.CaseLiteralContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#caseLiteral}.
	 * @param ctx the parse tree
	 */
	void exitCaseLiteral(AvroExprParser.CaseLiteralContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#defaultClause}.
	 * @param ctx the parse tree
	 */
	void enterDefaultClause(AvroExprParser.DefaultClauseContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#defaultClause}.
	 * @param ctx the parse tree
	 */
	void exitDefaultClause(AvroExprParser.DefaultClauseContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#caseBlock}.
	 * @param ctx the parse tree
	 */
	void enterCaseBlock(AvroExprParser.CaseBlockContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#caseBlock}.
	 * @param ctx the parse tree
	 */
	void exitCaseBlock(AvroExprParser.CaseBlockContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#defaultBlock}.
	 * @param ctx the parse tree
	 */
	void enterDefaultBlock(AvroExprParser.DefaultBlockContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#defaultBlock}.
	 * @param ctx the parse tree
	 */
	void exitDefaultBlock(AvroExprParser.DefaultBlockContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#assignStat}.
	 * @param ctx the parse tree
	 */
	void enterAssignStat(AvroExprParser.AssignStatContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#assignStat}.
	 * @param ctx the parse tree
	 */
	void exitAssignStat(AvroExprParser.AssignStatContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#assignVariable}.
	 * @param ctx the parse tree
	 */
	void enterAssignVariable(AvroExprParser.AssignVariableContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#assignVariable}.
	 * @param ctx the parse tree
	 */
	void exitAssignVariable(AvroExprParser.AssignVariableContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#parens}.
	 * @param ctx the parse tree
	 */
	void enterParens(AvroExprParser.ParensContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#parens}.
	 * @param ctx the parse tree
	 */
	void exitParens(AvroExprParser.ParensContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#notExpr}.
	 * @param ctx the parse tree
	 */
	void enterNotExpr(AvroExprParser.NotExprContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#notExpr}.
	 * @param ctx the parse tree
	 */
	void exitNotExpr(AvroExprParser.NotExprContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#atomicValue}.
	 * @param ctx the parse tree
	 */
	void enterAtomicValue(AvroExprParser.AtomicValueContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#atomicValue}.
	 * @param ctx the parse tree
	 */
	void exitAtomicValue(AvroExprParser.AtomicValueContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#addExpr}.
	 * @param ctx the parse tree
	 */
	void enterAddExpr(AvroExprParser.AddExprContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#addExpr}.
	 * @param ctx the parse tree
	 */
	void exitAddExpr(AvroExprParser.AddExprContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#compExpr}.
	 * @param ctx the parse tree
	 */
	void enterCompExpr(AvroExprParser.CompExprContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#compExpr}.
	 * @param ctx the parse tree
	 */
	void exitCompExpr(AvroExprParser.CompExprContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#orExpr}.
	 * @param ctx the parse tree
	 */
	void enterOrExpr(AvroExprParser.OrExprContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#orExpr}.
	 * @param ctx the parse tree
	 */
	void exitOrExpr(AvroExprParser.OrExprContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#multExpr}.
	 * @param ctx the parse tree
	 */
	void enterMultExpr(AvroExprParser.MultExprContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#multExpr}.
	 * @param ctx the parse tree
	 */
	void exitMultExpr(AvroExprParser.MultExprContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#andExpr}.
	 * @param ctx the parse tree
	 */
	void enterAndExpr(AvroExprParser.AndExprContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#andExpr}.
	 * @param ctx the parse tree
	 */
	void exitAndExpr(AvroExprParser.AndExprContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#avroLocation}.
	 * @param ctx the parse tree
	 */
	void enterAvroLocation(AvroExprParser.AvroLocationContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#avroLocation}.
	 * @param ctx the parse tree
	 */
	void exitAvroLocation(AvroExprParser.AvroLocationContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#literalRef}.
	 * @param ctx the parse tree
	 */
	void enterLiteralRef(AvroExprParser.LiteralRefContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#literalRef}.
	 * @param ctx the parse tree
	 */
	void exitLiteralRef(AvroExprParser.LiteralRefContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#variable}.
	 * @param ctx the parse tree
	 */
	void enterVariable(AvroExprParser.VariableContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#variable}.
	 * @param ctx the parse tree
	 */
	void exitVariable(AvroExprParser.VariableContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#castAs}.
	 * @param ctx the parse tree
	 */
	void enterCastAs(AvroExprParser.CastAsContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#castAs}.
	 * @param ctx the parse tree
	 */
	void exitCastAs(AvroExprParser.CastAsContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#functionCallRef}.
	 * @param ctx the parse tree
	 */
	void enterFunctionCallRef(AvroExprParser.FunctionCallRefContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#functionCallRef}.
	 * @param ctx the parse tree
	 */
	void exitFunctionCallRef(AvroExprParser.FunctionCallRefContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#dateTimeLiteral}.
	 * @param ctx the parse tree
	 */
	void enterDateTimeLiteral(AvroExprParser.DateTimeLiteralContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#dateTimeLiteral}.
	 * @param ctx the parse tree
	 */
	void exitDateTimeLiteral(AvroExprParser.DateTimeLiteralContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#dateLiteral}.
	 * @param ctx the parse tree
	 */
	void enterDateLiteral(AvroExprParser.DateLiteralContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#dateLiteral}.
	 * @param ctx the parse tree
	 */
	void exitDateLiteral(AvroExprParser.DateLiteralContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#timeLiteral}.
	 * @param ctx the parse tree
	 */
	void enterTimeLiteral(AvroExprParser.TimeLiteralContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#timeLiteral}.
	 * @param ctx the parse tree
	 */
	void exitTimeLiteral(AvroExprParser.TimeLiteralContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#doubleLiteral}.
	 * @param ctx the parse tree
	 */
	void enterDoubleLiteral(AvroExprParser.DoubleLiteralContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#doubleLiteral}.
	 * @param ctx the parse tree
	 */
	void exitDoubleLiteral(AvroExprParser.DoubleLiteralContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#booleanLiteral}.
	 * @param ctx the parse tree
	 */
	void enterBooleanLiteral(AvroExprParser.BooleanLiteralContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#booleanLiteral}.
	 * @param ctx the parse tree
	 */
	void exitBooleanLiteral(AvroExprParser.BooleanLiteralContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#bytesLiteral}.
	 * @param ctx the parse tree
	 */
	void enterBytesLiteral(AvroExprParser.BytesLiteralContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#bytesLiteral}.
	 * @param ctx the parse tree
	 */
	void exitBytesLiteral(AvroExprParser.BytesLiteralContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#longLiteral}.
	 * @param ctx the parse tree
	 */
	void enterLongLiteral(AvroExprParser.LongLiteralContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#longLiteral}.
	 * @param ctx the parse tree
	 */
	void exitLongLiteral(AvroExprParser.LongLiteralContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#stringLiteral}.
	 * @param ctx the parse tree
	 */
	void enterStringLiteral(AvroExprParser.StringLiteralContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#stringLiteral}.
	 * @param ctx the parse tree
	 */
	void exitStringLiteral(AvroExprParser.StringLiteralContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#nullLiteral}.
	 * @param ctx the parse tree
	 */
	void enterNullLiteral(AvroExprParser.NullLiteralContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#nullLiteral}.
	 * @param ctx the parse tree
	 */
	void exitNullLiteral(AvroExprParser.NullLiteralContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#castAsType}.
	 * @param ctx the parse tree
	 */
	void enterCastAsType(AvroExprParser.CastAsTypeContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#castAsType}.
	 * @param ctx the parse tree
	 */
	void exitCastAsType(AvroExprParser.CastAsTypeContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#functionCall}.
	 * @param ctx the parse tree
	 */
	void enterFunctionCall(AvroExprParser.FunctionCallContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#functionCall}.
	 * @param ctx the parse tree
	 */
	void exitFunctionCall(AvroExprParser.FunctionCallContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#function}.
	 * @param ctx the parse tree
	 */
	void enterFunction(AvroExprParser.FunctionContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#function}.
	 * @param ctx the parse tree
	 */
	void exitFunction(AvroExprParser.FunctionContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#javaFunction}.
	 * @param ctx the parse tree
	 */
	void enterJavaFunction(AvroExprParser.JavaFunctionContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#javaFunction}.
	 * @param ctx the parse tree
	 */
	void exitJavaFunction(AvroExprParser.JavaFunctionContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#talendFunction}.
	 * @param ctx the parse tree
	 */
	void enterTalendFunction(AvroExprParser.TalendFunctionContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#talendFunction}.
	 * @param ctx the parse tree
	 */
	void exitTalendFunction(AvroExprParser.TalendFunctionContext ctx);
	/**
	 * Enter a parse tree produced by {@link AvroExprParser#argList}.
	 * @param ctx the parse tree
	 */
	void enterArgList(AvroExprParser.ArgListContext ctx);
	/**
	 * Exit a parse tree produced by {@link AvroExprParser#argList}.
	 * @param ctx the parse tree
	 */
	void exitArgList(AvroExprParser.ArgListContext ctx);
}
