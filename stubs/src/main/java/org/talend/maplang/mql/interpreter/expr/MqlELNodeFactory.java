// Stand-in for the DSQL language library (not served): the node factory of the query language parsers.
package org.talend.maplang.mql.interpreter.expr;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeFactory;
import org.talend.maplang.mql.parser.model.BaseQueryELNode;
import org.talend.maplang.mql.parser.model.HPathNodeWithPredicates;
import org.talend.maplang.mql.parser.model.ParameterizedWithCallNode;

public class MqlELNodeFactory implements ELNodeFactory {

	@Override
	public ELNode createHPathNode(String path) {
		return new HPathNode(path);
	}

	@Override
	public HPathNodeWithPredicates createHPathNodeWithPredicates() {
		return new MqlHPathNodeWithPredicates();
	}

	@Override
	public ParameterizedWithCallNode createParameterizedWithCallNode() {
		return new MqlParameterizedWithCallNode();
	}

	@Override
	public BaseQueryELNode createSubQueryNode() {
		return new SubQueryELNode();
	}
}
