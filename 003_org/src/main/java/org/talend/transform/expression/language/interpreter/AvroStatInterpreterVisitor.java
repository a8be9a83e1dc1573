/*
 * Runs statement scripts by adding rules for blocks, if chains, switch statements and assignments
 * to the inherited expression visitor. A script is run by visiting its block, which runs each
 * statement in order and yields the last statement's value. Each branch construct runs at most one
 * sub-block. Assignments write into the inherited variable map, so later statements in the same
 * run read the new values.
 */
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

public class AvroStatInterpreterVisitor extends AvroExprInterpreterVisitor {

    private static final Logger _log = LoggerFactory.getLogger(AvroStatInterpreterVisitor.class);

    public AvroStatInterpreterVisitor(AvroExprParser parser) {
        super(parser);
    }

    @Override
    public AvroExprValue visitScript(ScriptContext ctx) {
        return ctx.block().accept(this);
    }

    @Override
    public AvroExprValue visitBlock(BlockContext ctx) {
        int size = ctx.stat().size();
        // Stays Java null, not a wrapped null, when the block has no statements; otherwise each
        // statement's value replaces the previous one.
        AvroExprValue value = null;
        for (int i = 0; i < size; i++) {
            value = ctx.stat(i).accept(this);
        }
        return value;
    }

    @Override
    public AvroExprValue visitIfStat(IfStatContext ctx) {
        _log.debug("visit ifStat");
        int size = ctx.condition().size();
        // condition(i) pairs with thenBlock(i); conditions are tested in order and the first true
        // one wins, so later conditions are not evaluated.
        for (int i = 0; i < size; i++) {
            if (ctx.condition(i).accept(this).booleanValue()) {
                return ctx.thenBlock(i).accept(this);
            }
        }
        if (ctx.elseBlock() != null) {
            return ctx.elseBlock().accept(this);
        }
        return new AvroExprValue(null);
    }

    @Override
    public AvroExprValue visitSwitchStat(SwitchStatContext ctx) {
        _log.debug("visit switchStat");
        SwitchExprContext switchExpr = ctx.switchExpr();
        // The switch expression is evaluated once; each case literal is then compared to it in
        // order, and the first match runs with no fall-through.
        AvroExprValue value = switchExpr.accept(this);

        for (int i = 0; i < ctx.caseClause().size(); i++) {
            CaseClauseContext caseClauseCtx = ctx.caseClause(i);
            AvroExprValue caseValue = caseClauseCtx.caseLiteral().accept(this);
            if (caseValue.equals(value).booleanValue()) {
                return caseClauseCtx.caseBlock().accept(this);
            }
        }
        DefaultClauseContext defaultClauseCtx = ctx.defaultClause();
        return defaultClauseCtx.defaultBlock().accept(this);
    }

    @Override
    public AvroExprValue visitAssignStat(AssignStatContext ctx) {
        _log.debug("visit assignStat");
        String variableName = ctx.assignVariable().getText();
        AvroExprValue value = ctx.expr().accept(this);
        // Stores the unwrapped value under the variable's source text, replacing any earlier
        // value, and returns the wrapped value so an assignment can be a block's result.
        getVariableValues().put(variableName, value.getValue());
        return value;
    }

}
