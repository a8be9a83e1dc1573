// Stand-in for the host studio's ExportFileResource (org.talend.repository.documentation): the files of a job
// export, by their path in the export.
package org.talend.repository.documentation;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ExportFileResource {

    private final Map<String, Set<URL>> resources = new LinkedHashMap<>();

    public void addResource(String relativePath, URL url) {
        resources.computeIfAbsent(relativePath, p -> new LinkedHashSet<>()).add(url);
    }

    public Set<String> getRelativePathList() {
        return resources.keySet();
    }

    /** The files under this path; an empty set when there are none. */
    public Set<URL> getResourcesByRelativePath(String relativePath) {
        return resources.getOrDefault(relativePath, new LinkedHashSet<>());
    }

    public void removeAllMap() {
        resources.clear();
    }
}
