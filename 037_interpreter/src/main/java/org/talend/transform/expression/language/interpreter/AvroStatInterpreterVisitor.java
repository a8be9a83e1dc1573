/*
 * Adds statements on top of the expression visitor. A script is a block, a block runs its
 * statements in order and yields the last one's value, and if and switch pick one block to
 * evaluate. Assignment stores a raw value in the inherited variable map that visitVariable reads.
 * AvroExprInterpreter creates a new instance for each eval call, so variables do not persist from
 * one call to the next.
 */
package org.talend.transform.expression.language.interpreter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.expression.language.AvroExprParser;
import org.talend.transform.expression.language.AvroExprParser.AssignStatContext;
import org.talend.transform.expression.language.AvroExprParser.BlockContext;
import org.talend.transform.expression.language.AvroExprParser.CaseClauseContext;
import org.talend.transform.expression.language.AvroExprParser.ConditionContext;
import org.talend.transform.expression.language.AvroExprParser.DefaultClauseContext;
import org.talend.transform.expression.language.AvroExprParser.ElseBlockContext;
import org.talend.transform.expression.language.AvroExprParser.IfStatContext;
import org.talend.transform.expression.language.AvroExprParser.ScriptContext;
import org.talend.transform.expression.language.AvroExprParser.StatContext;
import org.talend.transform.expression.language.AvroExprParser.SwitchExprContext;
import org.talend.transform.expression.language.AvroExprParser.SwitchStatContext;
import org.talend.transform.expression.language.AvroExprParser.ThenBlockContext;

/**
 * Visitor for interpreting expression statements (blocks) : if, switch, assign.
 */
public class AvroStatInterpreterVisitor extends AvroExprInterpreterVisitor {

    /**
     * This logger's debug calls are not guarded by isDebugEnabled, unlike those in the parent
     * class.
     */
    private static final Logger _log = LoggerFactory.getLogger(AvroStatInterpreterVisitor.class);

    public AvroStatInterpreterVisitor(AvroExprParser parser) {
        super(parser);
    }

    @Override
    public AvroExprValue visitScript(ScriptContext ctx) {
        return ctx.block()
                .accept(this);
    }

    @Override
    public AvroExprValue visitBlock(BlockContext ctx) {
        // the value of a block is the value of its last statement
        AvroExprValue value = null;
        // With no statements the loop never runs, and the block yields Java null rather than a
        // value wrapping null.
        int size = ctx.stat()
                .size();
        for (int i = 0; i < size; ++i) {
            StatContext statCtx = ctx.stat(i);
            value = statCtx.accept(this);
        }
        return value;
    }

    @Override
    public AvroExprValue visitIfStat(IfStatContext ctx) {
        _log.debug("visit ifStat");
        // Condition i pairs with thenBlock i, and conditions are tested in order until one is
        // true. If the first is false and the second true, only thenBlock(1) runs and later
        // conditions are not evaluated.
        int size = ctx.condition()
                .size();
        for (int i = 0; i < size; ++i) {
            // evaluate each condition until one is true
            ConditionContext condCtx = ctx.condition(i);
            if (condCtx.accept(this)
                    .booleanValue()) {
                ThenBlockContext thenBlockCtx = ctx.thenBlock(i);
                // eval block from the corresponding then
                return thenBlockCtx.accept(this);
            }
        }
        if (ctx.elseBlock() != null) {
            // evaluate else block
            ElseBlockContext elseCtx = ctx.elseBlock();
            return elseCtx.accept(this);
        }
        // With no true condition and no else block, the if statement yields a value wrapping null.
        return new AvroExprValue(null);
    }

    @Override
    public AvroExprValue visitSwitchStat(SwitchStatContext ctx) {
        _log.debug("visit switchStat");
        SwitchExprContext switchExpr = ctx.switchExpr();
        // The switch expression is evaluated once, before any case, and that value is compared
        // with each case.
        AvroExprValue value = switchExpr.accept(this);
        // Evaluate case clauses until a literal matching switchExpr is found
        for (int i = 0; i < ctx.caseClause()
                .size(); ++i) {
            CaseClauseContext caseClauseCtx = ctx.caseClause(i);
            AvroExprValue caseValue = caseClauseCtx.caseLiteral()
                    .accept(this);
            // This uses the AvroExprValue equality that returns a value. The first matching case
            // wins, and later case literals are not evaluated.
            AvroExprValue equals = caseValue.equals(value);
            if (equals.booleanValue()) {
                // evaluate corresponding block
                return caseClauseCtx.caseBlock()
                        .accept(this);
            }
        }
        // Reached only when no case matched; the default block's value becomes the switch's value.
        DefaultClauseContext defaultClauseCtx = ctx.defaultClause();
        // evaluate block of default clause
        return defaultClauseCtx.defaultBlock()
                .accept(this);
    }
    
    @Override
    public AvroExprValue visitAssignStat(AssignStatContext ctx) {
        _log.debug("visit assignStat");
        String variableName = ctx.assignVariable().getText();
        AvroExprValue value = ctx.expr().accept(this);
        // The raw object is stored, so visitVariable wraps it again; assigning a name twice
        // overwrites it. Returning the value lets an assignment serve as a block's last statement.
        getVariableValues().put(variableName, value.getValue());
        return value;
    }
}
