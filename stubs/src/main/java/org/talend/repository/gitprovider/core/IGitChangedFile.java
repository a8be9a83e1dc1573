// Stand-in for the host studio's IGitChangedFile (org.talend.repository.gitprovider.core).
package org.talend.repository.gitprovider.core;

public interface IGitChangedFile {
}
