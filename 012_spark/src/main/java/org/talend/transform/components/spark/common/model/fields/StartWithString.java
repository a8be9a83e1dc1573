/*
 * Pairs a string with a flag marking it as a regular expression; both are fixed at construction.
 */
package org.talend.transform.components.spark.common.model.fields;

public class StartWithString {

	private String value;
	private boolean regExp;

	public StartWithString(String value, boolean regExp) {
		this.value = value;
		this.regExp = regExp;
	}

	public String getValue() {
		return value;
	}

	public boolean isRegExp() {
		return regExp;
	}

}
