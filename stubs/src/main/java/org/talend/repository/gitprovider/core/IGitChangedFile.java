// Stand-in for the host studio's IGitChangedFile (org.talend.repository.gitprovider.core): a file changed by a pull.
package org.talend.repository.gitprovider.core;

public interface IGitChangedFile {

    String getOldFilePath();

    String getNewFilePath();
}
