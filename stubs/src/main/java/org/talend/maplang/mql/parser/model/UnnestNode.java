// Stand-in for the DSQL language library (not served): UNNEST source [AS alias] ...: iterates, for each item of the enclosing level, over a nested array.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class UnnestNode extends NestedIterationNode {

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitUnnestNode(this);
	}
}
