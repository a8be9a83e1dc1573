/*
 * Pairs one value with its count, as returned for each node.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

public interface IValueFrequency {
	String getValue();
	int getFrequency();
}
