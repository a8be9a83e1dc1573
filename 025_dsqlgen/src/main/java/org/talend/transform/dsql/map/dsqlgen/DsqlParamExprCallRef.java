/*
 * Records a named call reference found in a parameter expression, together with its holder's name
 * and its source range. Only the holder name can change after construction.
 */
package org.talend.transform.dsql.map.dsqlgen;

import org.talend.maplang.el.parser.Range;

public class DsqlParamExprCallRef {

	private String holderName;

	private String callRefName;

	private Range range;

	public DsqlParamExprCallRef(String holderName, String callRefName, Range range) {
		this.holderName = holderName;
		this.callRefName = callRefName;
		this.range = range;
	}

	public String getHolderName() {
		return holderName;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public String getCallRefName() {
		return callRefName;
	}

	/**
	 * Lowercased name used as a case-insensitive key, e.g. "MyFunc" gives "myfunc"; the conversion
	 * uses the default locale.
	 */
	public String getCallRefKey() {
		return callRefName.toLowerCase();
	}

	public Range getRange() {
		return range;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("DsqlParamExprCallRef [holderName=").append(holderName).append(", callRefName=")
				.append(callRefName).append(", range=").append(range).append("]").toString();
	}

}
