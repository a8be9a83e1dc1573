/*
 * Lets a caller read and replace a structure reference held as a string.
 */
package org.talend.transform.components.spark.thconvertfile;

public interface IStructureData {
    public String getStructure();
    
    public void setStructure(String structure);
}
