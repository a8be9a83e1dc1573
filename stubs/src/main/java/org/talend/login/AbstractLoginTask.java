// Stand-in for the host studio's AbstractLoginTask (org.talend.login).
package org.talend.login;

public abstract class AbstractLoginTask {
}
