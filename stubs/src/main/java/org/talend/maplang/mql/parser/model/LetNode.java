// Stand-in for the DSQL language library (not served): LET $variable = expression: a variable whose value is set once.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.mql.parser.MqlConstants;

public class LetNode extends AbstractVariableNode {

	@Override
	public String getImage() {
		return MqlConstants.LET;
	}
}
