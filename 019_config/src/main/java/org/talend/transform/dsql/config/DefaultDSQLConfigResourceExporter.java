/*
 * Collects source file URLs grouped by destination subfolder, then on export copies each file into
 * its subfolder under a main destination folder. Unless cumulative export is on, each existing
 * subfolder is deleted and recreated before copying. Registered resources are never cleared, so a
 * later export copies them again.
 */
package org.talend.transform.dsql.config;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * 
 * Default implementation for {@link DSQLConfigResourceExporter}.
 * 
 * Exports the registered resources into a common destination folder
 *
 */
public class DefaultDSQLConfigResourceExporter implements DSQLConfigResourceExporter {


    /**
     * Keyed by subfolder path relative to the main folder; the Set means a URL registered twice is
     * copied once.
     */
    private Map<String, Set<URL> > _resourcesToExport = new HashMap<>();
    
    private URL _destinationMainContainerPath;
    
    private boolean _cumulativeExport;

    public DefaultDSQLConfigResourceExporter(URL destinationContainerPath) throws Exception {
        
        _destinationMainContainerPath = destinationContainerPath;
        // Defaults to false, so each export starts by clearing existing subfolders.
        _cumulativeExport = false;
    }
    
    public void setCumulativeExport(boolean cumulativeExport) throws Exception {
        
        _cumulativeExport = cumulativeExport;
    }

    @Override
    public void addResource(String destinationConfigFilesContainerPath, URL sourceLocationUrl) {
        
        Set<URL> resourcesInPath = _resourcesToExport.get(destinationConfigFilesContainerPath);
        if (resourcesInPath == null) {
            resourcesInPath = new HashSet<>();
            _resourcesToExport.put(destinationConfigFilesContainerPath, resourcesInPath);
        }
        
        resourcesInPath.add(sourceLocationUrl);
    }

    /**
     * Exports the registered resources into the destination folder.
     * 
     * Useful subfolders will be recreated and resources copied into 
     * 
     * @throws Exception
     */
    @Override
    public void export() throws Exception {
        
        // Converted through a URI, so the URL must name a location of an installed file system
        // provider, such as a file: URL; missing parent folders are created.
        Path destinationPath = Files.createDirectories(Paths.get(_destinationMainContainerPath.toURI()));
        for (String destinationConfigContainer: _resourcesToExport.keySet()) {
            Set<URL> resourcesInPath = _resourcesToExport.get(destinationConfigContainer);
            
            Path destinationDir = destinationPath.resolve(destinationConfigContainer);
            
            // Let's start from a clean sheet
            if (!_cumulativeExport && Files.exists(destinationDir)) {
                try (Stream<Path> paths = Files.walk(destinationDir)) {
                    // Reverse order deletes files before the folders that hold them, so each
                    // folder is empty when deleted; this includes destinationDir itself, which is
                    // recreated next.
                    paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
            Files.createDirectories(destinationDir);
            
            for (URL resource: resourcesInPath) {
                Path source = Paths.get(resource.toURI());
                // Only the file name is kept. If two sources in one subfolder share a name, the
                // one copied last wins, and HashSet iteration order decides which that is.
                Path destinationFile = destinationDir.resolve(source.getFileName());
                Files.copy(source, destinationFile, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
