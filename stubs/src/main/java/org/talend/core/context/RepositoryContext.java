// Stand-in for the host studio's RepositoryContext (org.talend.core.context).
package org.talend.core.context;

public class RepositoryContext {
}
