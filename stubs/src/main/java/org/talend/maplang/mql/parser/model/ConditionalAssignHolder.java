// Stand-in for the DSQL language library (not served): a node whose content is either one assignment content or IF/ELSEIF branches with an optional ELSE content.
package org.talend.maplang.mql.parser.model;

import java.util.List;

public interface ConditionalAssignHolder {

	/** The unconditional content, or the ELSE content when there are branches. */
	AssignContentNode getAssignContentNode();

	boolean hasAssignContentNode();

	List<ConditionalAssignContentNode> getConditionalAssignContentNodes();

	boolean hasConditionalAssignContentNodes();

	/** The whole content (branches and ELSE) as one node. */
	MultiConditionAssignContentNode getMultiConditionAssignContentNode();
}
