/*
 * Pairs one output element, identified by its path to the root, with the folder name its output is
 * written under; both values can be replaced after construction.
 */
package org.talend.transform.components.spark.thmapfile;

public class OutputNodeFolder {

    private String folderName;

    private String nodePath;

    public OutputNodeFolder(String nodePath, String folderName) {
        this.nodePath = nodePath;
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(String path) {
        this.nodePath = path;
    }

    public void setOutputFolderName(String folderName) {
        this.folderName = folderName;
    }

}
