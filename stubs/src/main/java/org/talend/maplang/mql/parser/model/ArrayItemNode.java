// Stand-in for the DSQL language library (not served): one item of an array [ ... ].
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class ArrayItemNode extends AbstractConditionalAssignHolder {

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitArrayItemNode(this);
	}
}
