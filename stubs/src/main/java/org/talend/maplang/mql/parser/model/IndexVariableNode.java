// Stand-in for the DSQL language library (not served): INDEX $variable [FROM start] of an iteration: the variable counting the iterations.
package org.talend.maplang.mql.parser.model;

public class IndexVariableNode extends AbstractVariableNode {

	@Override
	public String getImage() {
		return "INDEX";
	}
}
