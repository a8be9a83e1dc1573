// Stand-in for the host studio's AbstractGitPulledEventListener (org.talend.repository.gitprovider.core).
package org.talend.repository.gitprovider.core;

public abstract class AbstractGitPulledEventListener {
}
