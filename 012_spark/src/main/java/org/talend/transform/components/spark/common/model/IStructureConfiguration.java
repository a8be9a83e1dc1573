/*
 * Reads and writes a structure held as a string, apart from any other configuration.
 */
package org.talend.transform.components.spark.common.model;

public interface IStructureConfiguration {

	public String getStructure();

	public void setStructure(String structure);

}
