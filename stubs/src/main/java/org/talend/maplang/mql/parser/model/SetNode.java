// Stand-in for the DSQL language library (not served): SET $variable = expression (or SET $variable.path[predicate] = expression): changes a mutable variable.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.parser.MqlConstants;

public class SetNode extends AbstractVariableNode {

	private HPathNodeWithPredicates hpathNodeWithPredicates;

	@Override
	public String getImage() {
		return MqlConstants.SET;
	}

	/** The target when it is a path with predicates, else null. */
	public HPathNodeWithPredicates getHpathNodeWithPredicates() {
		return hpathNodeWithPredicates;
	}

	public void setHpathNodeWithPredicates(HPathNodeWithPredicates hpathNodeWithPredicates) {
		this.hpathNodeWithPredicates = hpathNodeWithPredicates;
	}

	public ELNode getTargetNode() {
		return hpathNodeWithPredicates;
	}
}
