// Stand-in for the DSQL language library (not served): one key of GROUP BY, with its optional alias (AS name).
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;

public class GroupByKeyNode extends AbstractELHolderNode {

	private String alias;
	private Range aliasRange;

	public String getAlias() {
		return alias;
	}

	public boolean hasAlias() {
		return alias != null;
	}

	public Range getAliasRange() {
		return aliasRange;
	}

	public void setAlias(String alias, Range aliasRange) {
		this.alias = alias;
		this.aliasRange = aliasRange;
	}

	/** The end of the alias, else the end of the key expression. */
	public Location getHighestEndLocation() {
		Range range = aliasRange != null ? aliasRange : getELNode() != null ? getELNode().getFullRange() : getRange();
		return range == null ? null : range.getEndLocation();
	}
}
