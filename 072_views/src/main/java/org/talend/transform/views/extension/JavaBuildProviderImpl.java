/*
 * Supplies Java build services. build delegates to the aggregator helper's code-project build and
 * ignores the monitor. getSystemRoutinesJarFile looks under org/talend/system-routines in the
 * Maven local repository and picks the subfolder whose name ranks highest by compareVersions. It
 * returns the path of system-routines-<version>.jar inside that subfolder without checking that
 * the jar exists. It returns null when the repository path is unset, the artifact folder is
 * absent, or the folder has no subdirectories.
 */
package org.talend.transform.views.extension;

import com.valtano.transform.JavaBuildProvider;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.talend.designer.maven.tools.AggregatorPomsHelper;

/**
 * build the java code
 */
public class JavaBuildProviderImpl implements JavaBuildProvider {

    public JavaBuildProviderImpl() {
    }

    /**
     * Build the java code project
     */
    @Override
    public void build(IProgressMonitor monitor) throws Exception {
        AggregatorPomsHelper.buildCodesProject();
    }

    /**
     * Find the jar file containing the system routines.
     */
    @Override
    public File getSystemRoutinesJarFile() {
        String localRepositoryPath = MavenPlugin.getMaven().getLocalRepositoryPath();
        if (localRepositoryPath != null) {
            Path artifactFolderPath = Paths.get(localRepositoryPath, "org/talend/system-routines");
            File artifactFolder = artifactFolderPath.toFile();
            if (artifactFolder.exists() && artifactFolder.isDirectory()) {
                File[] versionFolders = artifactFolder.listFiles();
                // Find the version folder with the greatest version
                int index = -1;
                String version = null;
                // Compares numeric parts by value. For example, "10.0" ranks above
                // "9.0". Entries that are not directories are skipped.
                for (int i = 0; i < versionFolders.length; i++) {
                    if (versionFolders[i].isDirectory()) {
                        if (version == null || compareVersions(versionFolders[i].getName(), version) > 0) {
                            version = versionFolders[i].getName();
                            index = i;
                        }
                    }
                }
                // version stays null only when no entry was a directory, and index is set together
                // with version.
                if (version != null) {
                    Path artifactPath = Paths.get(versionFolders[index].getAbsolutePath(), "system-routines-" + version + ".jar");
                    return artifactPath.toFile();
                }
            }
        }
        return null;
    }

    private static int compareVersions(String version1, String version2) {
        // The name is split on dots and hyphens, so "8.0.1-SNAPSHOT" gives [8, 0, 1, SNAPSHOT].
        String[] parts1 = version1.split("[.-]");
        String[] parts2 = version2.split("[.-]");
        for (int i = 0; i < Math.min(parts1.length, parts2.length); i++) {
            int comparison;
            if (parts1[i].matches("\\d+") && parts2[i].matches("\\d+")) {
                // The lookahead keeps the final digit, so "007" becomes "7" and "000" becomes "0".
                String number1 = parts1[i].replaceFirst("^0+(?=.)", "");
                String number2 = parts2[i].replaceFirst("^0+(?=.)", "");
                // Comparing by length first and then by characters orders digit runs of any size
                // without parsing them, so "10" against "9" gives lengths 2 against 1, a positive
                // result.
                comparison = number1.length() != number2.length() ? Integer.compare(number1.length(), number2.length())
                        : number1.compareTo(number2);
            } else {
                // Mixed or non-numeric parts compare as strings, so "SNAPSHOT" ranks above "1"
                // because 'S' sorts after '1'.
                comparison = parts1[i].compareTo(parts2[i]);
            }
            if (comparison != 0) {
                return comparison;
            }
        }
        // When the shared parts are equal, the longer name wins, so "1.0.1" ranks above "1.0" and
        // "1.0-SNAPSHOT" also ranks above "1.0".
        return Integer.compare(parts1.length, parts2.length);
    }
}
