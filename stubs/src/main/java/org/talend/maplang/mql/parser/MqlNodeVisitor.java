// Stand-in for the DSQL language library (not served): a visitor of the query syntax tree (AbstractMqlNode.accept calls the method of the node's kind).
package org.talend.maplang.mql.parser;

import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.parser.model.*;

public interface MqlNodeVisitor {

	void setDslContent(DslContent dslContent);

	void visitScriptNode(ScriptNode node);

	void visitQueryNode(QueryNode node);

	void visitSelectNode(SelectNode node);

	void visitFromNode(FromNode node);

	void visitUnnestNode(UnnestNode node);

	void visitJoinNode(JoinNode node);

	void visitGroupByNode(GroupByNode node);

	void visitRecursionNode(RecursionNode node);

	/** WHERE, LIMIT, OFFSET, ON, HAVING, ORDER BY key and plain expression nodes. */
	void visitWithELNode(WithELNode node);

	/** LET, SET and INDEX declarations. */
	void visitVariableNode(AbstractVariableNode node);

	void visitWithNode(WithNode node);

	void visitParameterizedWithNode(ParameterizedWithNode node);

	void visitConditionalAssignHolder(AbstractConditionalAssignHolder node);

	void visitAssignNode(AssignNode node);

	void visitAssignContentNode(AssignContentNode node);

	void visitConditionalAssignContentNode(ConditionalAssignContentNode node);

	void visitMultiConditionAssignContentNode(MultiConditionAssignContentNode node);

	void visitArrayNode(ArrayNode node);

	void visitArrayItemNode(ArrayItemNode node);

	void visitBlockNode(BlockNode node);

	/** Every expression of the tree comes here. */
	void visitElNode(ELNode node);
}
