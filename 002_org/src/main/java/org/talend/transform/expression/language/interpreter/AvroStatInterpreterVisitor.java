package org.talend.transform.expression.language.interpreter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.expression.language.AvroExprParser;
import org.talend.transform.expression.language.AvroExprParser.AssignStatContext;
import org.talend.transform.expression.language.AvroExprParser.BlockContext;
import org.talend.transform.expression.language.AvroExprParser.CaseClauseContext;
import org.talend.transform.expression.language.AvroExprParser.DefaultClauseContext;
import org.talend.transform.expression.language.AvroExprParser.IfStatContext;
import org.talend.transform.expression.language.AvroExprParser.ScriptContext;
import org.talend.transform.expression.language.AvroExprParser.SwitchExprContext;
import org.talend.transform.expression.language.AvroExprParser.SwitchStatContext;

/**
 * Implementation of the statement language interpreter visitor
 */
public class AvroStatInterpreterVisitor extends AvroExprInterpreterVisitor {

	/**
	 * Logger
	 */
	private static final Logger _log = LoggerFactory.getLogger(AvroStatInterpreterVisitor.class);
	
	/**
	 * Constructor
	 * 
	 * @param parser
	 *            the parser
	 */
	public AvroStatInterpreterVisitor(AvroExprParser parser) {
		super(parser);
	}
	
	@Override
	public AvroExprValue visitScript(ScriptContext ctx) {
		return ctx.block().accept(this);
	}
	
	@Override
	public AvroExprValue visitBlock(BlockContext ctx) {
		// evaluate statements
		int size = ctx.stat().size();
		// An empty block returns Java null, not an AvroExprValue holding null.
		AvroExprValue value  = null;
		for(int i = 0; i < size; i++){
			// Every statement runs in order; only the last statement's value is returned.
			value = ctx.stat(i).accept(this);
		}
		return value;
	}
	
	@Override
	public AvroExprValue visitIfStat(IfStatContext ctx) {
		_log.debug("visit ifStat");
		// loop over conditions
		int size = ctx.condition().size();
		// Conditions are tried in order and the first true one wins; later conditions are not
		// evaluated.
		for(int i = 0; i < size; i++){
			// evaluate condition
			if (ctx.condition(i).accept(this).booleanValue()) {
				// result is true, evaluate then block
				return ctx.thenBlock(i).accept(this);
			}
		}
		// no match found, check if else block exists
		if(ctx.elseBlock() != null){
			// else block exists, evaluate it
			return ctx.elseBlock().accept(this);
		}
		// no else block exists, return null
		return new AvroExprValue(null);
	}
	
	@Override
	public AvroExprValue visitSwitchStat(SwitchStatContext ctx) {
		_log.debug("visit switchStat");
		// get switch expression
		SwitchExprContext switchExpr = ctx.switchExpr();
		// The switch expression is evaluated once, before any case.
		AvroExprValue value = switchExpr.accept(this);
		// loop over cases
		for(int i = 0; i < ctx.caseClause().size(); i++){
			// get case clause
			CaseClauseContext caseClauseCtx = ctx.caseClause(i);
			// evaluate case value
			AvroExprValue caseValue = caseClauseCtx.caseLiteral().accept(this);
			// compare switch value with case value
			if(caseValue.equals(value).booleanValue()){
				// match found, evaluate block
				return caseClauseCtx.caseBlock().accept(this);
			}		
		}
		// no match found, evaluate default block
		DefaultClauseContext defaultClauseCtx = ctx.defaultClause();
		// Assumes a default clause is present; the parse context is used without a null check.
		return defaultClauseCtx.defaultBlock().accept(this);
	}
	
	@Override
	public AvroExprValue visitAssignStat(AssignStatContext ctx) {
		_log.debug("visit assignStat");
		// get name of variable
		String variableName = ctx.assignVariable().getText();
		// evaluate expression
		AvroExprValue value = ctx.expr().accept(this);
		// set the variable
		getVariableValues().put(variableName, value.getValue());	
		// The assigned value is returned, so an assignment as the last statement becomes the
		// block's result.
		return value;
	}

}
