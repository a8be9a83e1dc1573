// Stand-in for the DSQL language library (not served): a node that declares or sets a variable.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.Range;

public interface VariableNode extends WithELNode {

	/** The variable name with its leading '$' (or the path that SET changes). */
	String getVariable();

	Range getVariableRange();
}
