// Stand-in for the host studio's PluginChecker (org.talend.core): tells which optional studio plug-ins are present.
// The remote (shared repository) provider is a server that is not here.
package org.talend.core;

public final class PluginChecker {

    private PluginChecker() {
    }

    public static boolean isRemoteProviderPluginLoaded() {
        return false;
    }
}
