// Stand-in for the host studio's ProcessorUtilities (org.talend.designer.runprocess): the state of the job build.
package org.talend.designer.runprocess;

public final class ProcessorUtilities {

    private static boolean exportConfig;

    private ProcessorUtilities() {
    }

    /** Whether the job being built is exported (rather than run in the studio). */
    public static boolean isExportConfig() {
        return exportConfig;
    }

    public static void setExportConfig(boolean export) {
        exportConfig = export;
    }
}
