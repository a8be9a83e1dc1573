// Stand-in for the host studio's CommonsPlugin (org.talend.commons): tells whether the studio runs without a
// workbench (command line, build, tests).
package org.talend.commons;

import org.eclipse.ui.PlatformUI;

public final class CommonsPlugin {

    private CommonsPlugin() {
    }

    public static boolean isHeadless() {
        return Boolean.getBoolean("talend.headless") || !PlatformUI.isWorkbenchRunning(); //$NON-NLS-1$
    }
}
