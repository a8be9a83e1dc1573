// Stand-in for the DSQL language library (not served): a node guarded by IF (condition) or ELSE.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;

public interface WithCondition {

	/** The condition between the parentheses, null for ELSE. */
	ELNode getConditionNode();

	/** From the IF/ELSEIF/ELSE keyword to the closing parenthesis of the condition (or the ELSE keyword). */
	Range getConditionRange();

	ConditionType getConditionType();
}
