// Stand-in for the DSQL language library (not served): the content of a FULL_EXPRESSION fragment: a content, or IF/ELSEIF/ELSE branches.
package org.talend.maplang.fragment.parser.model;

import org.talend.maplang.mql.parser.MqlNodeVisitor;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;

public class FragmentExpressionNode extends AbstractConditionalAssignHolder {

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitConditionalAssignHolder(this);
	}
}
