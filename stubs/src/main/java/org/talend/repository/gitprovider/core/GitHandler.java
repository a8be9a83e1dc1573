// Stand-in for the host studio's GitHandler (org.talend.repository.gitprovider.core).
package org.talend.repository.gitprovider.core;

public class GitHandler {
}
