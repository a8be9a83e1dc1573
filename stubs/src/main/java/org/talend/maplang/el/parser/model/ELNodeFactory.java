// Stand-in for the DSQL language library (not served): creates the nodes of the query language that stand inside expressions, so that an interpreter can use its own subclasses.
package org.talend.maplang.el.parser.model;

import org.talend.maplang.mql.parser.model.BaseQueryELNode;
import org.talend.maplang.mql.parser.model.HPathNodeWithPredicates;
import org.talend.maplang.mql.parser.model.ParameterizedWithCallNode;

public interface ELNodeFactory {

	ELNode createHPathNode(String path);

	HPathNodeWithPredicates createHPathNodeWithPredicates();

	ParameterizedWithCallNode createParameterizedWithCallNode();

	BaseQueryELNode createSubQueryNode();
}
