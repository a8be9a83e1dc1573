/*
 * Mutable pair that links an element's path in a map's output to the name of the folder its output
 * goes to. THMapFileSignatureData creates one pair per output sub-element.
 */
package org.talend.transform.components.spark.thmapfile;

public class Element2Folder {

    private String folderName;

    private String nodePath;

    public Element2Folder() {
    }

    public Element2Folder(final String nodePath, final String folderName) {
        this.nodePath = nodePath;
        this.folderName = folderName;
    }

    /**
     * Getter for folderName.
     * 
     * @return the folderName
     */
    public String getFolderName() {
        return this.folderName;
    }

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(String path) {
        nodePath = path;
    }

    /**
     * Sets the folderName.
     * 
     * @param folderName the folderName to set
     */
    public void setOutputFolderName(final String folderName) {
        // Despite its different name, this setter writes the same field that getFolderName reads.
        this.folderName = folderName;
    }

}
