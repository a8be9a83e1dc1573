// Stand-in for the host product's runtime engine: loads exported projects (folders or archives holding __tdm/<project>/...) and runs their maps with the project's XQuery map executor, or the DSQL one for maps exported with a DSQL script.
package com.valtano.transform.runtime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.talend.transform.runtime.api.MapExecutionContext;
import org.talend.transform.runtime.api.MapRuntime;
import org.talend.transform.runtime.api.RuntimeEngine;
import org.talend.transform.runtime.api.StructRuntime;
import org.talend.transform.runtime.common.CommonExecutor;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;

/**
 * Each added project is read through its own class loader; a map path is "/project/Maps/map", or
 * "map" in the current project.
 */
public class StandInRuntimeEngine implements RuntimeEngine {

    private static final String MAPS = "/Maps/";

    private final Map<String, ClassLoader> _projects = new LinkedHashMap<>();

    private final MapExecutor _executor = MapExecutorFactory.get(false);

    /** The executor of the DSQL runtime, registered among the executors, found when first needed. */
    private MapExecutor _dsqlExecutor;

    private String _currentProject;

    private String _executionStatusMap;

    private boolean _caching;

    private int _cachingTimeout = DEFAULT_CACHE_TIMEOUT;

    private int _threadCountMax;

    private boolean _closed;

    @Override
    public void setCurrentProject(String projectName) {
        _currentProject = projectName;
    }

    @Override
    public String getCurrentProjectName() {
        return _currentProject;
    }

    @Override
    public String addProjectArchive(File projectArchive) throws IOException, ZipException {
        return addProject(projectArchive);
    }

    @Override
    public String addProjectUri(URI uri) throws IOException, ZipException, URISyntaxException {
        return addProject(new File(uri));
    }

    /**
     * @return the project of a folder or archive, the first one when it holds several
     */
    private String addProject(File folderOrArchive) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        if (folderOrArchive.isDirectory()) {
            File[] projects = new File(folderOrArchive, TDM_FOLDER).listFiles(File::isDirectory);
            for (File project : projects == null ? new File[0] : projects) {
                names.add(project.getName());
            }
        } else {
            try (ZipFile zip = new ZipFile(folderOrArchive)) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                    String[] steps = e.nextElement().getName().split("/");
                    if (steps.length > 2 && steps[0].equals(TDM_FOLDER)) {
                        names.add(steps[1]);
                    }
                }
            }
        }
        if (names.isEmpty()) {
            throw new IOException("No project under " + TDM_FOLDER + " in " + folderOrArchive);
        }
        ClassLoader cl = new URLClassLoader(new URL[] { folderOrArchive.toURI().toURL() }, getClass().getClassLoader());
        for (String name : names) {
            _projects.put(name, cl);
        }
        String first = names.iterator().next();
        if (_currentProject == null) {
            _currentProject = first;
        }
        return first;
    }

    @Override
    public void addProjectDevLink(String projectLink) throws IOException {
        addProject(new File(projectLink));
    }

    /**
     * Each {@code __tdm/.content} on the class path lists the files of its projects, one
     * "/project/..." path a line.
     */
    @Override
    public Set<String> addProjectsFromClasspath() throws IOException, ZipException, URISyntaxException {
        Set<String> names = new LinkedHashSet<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        for (Enumeration<URL> e = cl.getResources(CONTENT_FILE_PATH.substring(1)); e.hasMoreElements();) {
            try (InputStream in = e.nextElement().openStream()) {
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    String[] steps = line.trim().split("/");
                    if (steps.length > 1 && !steps[1].isEmpty()) {
                        names.add(steps[1]);
                        _projects.put(steps[1], cl);
                    }
                }
            }
        }
        return names;
    }

    @Override
    public boolean isProjectLoaded(String project) {
        return _projects.containsKey(project);
    }

    @Override
    public boolean deleteProject(String project) {
        return _projects.remove(project) != null;
    }

    @Override
    public MapRuntime getMapRuntime(String mapRelPath) {
        String project = _currentProject;
        String map = mapRelPath;
        int maps = mapRelPath.indexOf(MAPS);
        if (mapRelPath.startsWith("/") && maps > 0) {
            project = mapRelPath.substring(1, maps);
            map = mapRelPath.substring(maps + MAPS.length());
        }
        ClassLoader cl = _projects.get(project);
        if (cl == null) {
            throw new IllegalArgumentException("No project loaded for the map " + mapRelPath);
        }
        return new StandInMapRuntime(this, executorOf(cl, project, map), cl, project, map);
    }

    /**
     * The DSQL executor for a map exported with its DSQL script (transform.dsql), else the XQuery one.
     */
    private MapExecutor executorOf(ClassLoader cl, String project, String map) {
        if (cl.getResource(TDM_FOLDER + "/" + project + MAPS + map + "/transform.dsql") == null) {
            return _executor;
        }
        if (_dsqlExecutor == null) {
            for (CommonExecutor executor : ServiceLoader.load(CommonExecutor.class, CommonExecutor.class.getClassLoader())) {
                if (executor instanceof MapExecutor && executor.isDSQLRuntime()) {
                    _dsqlExecutor = (MapExecutor) executor;
                    break;
                }
            }
        }
        return _dsqlExecutor != null ? _dsqlExecutor : _executor;
    }

    /**
     * The project of the path may be loaded under its name followed by an export time stamp.
     */
    @Override
    public MapRuntime getMatchingMapRuntime(String mapRelPath, Set<String> keySet) {
        int maps = mapRelPath.indexOf(MAPS);
        if (mapRelPath.startsWith("/") && maps > 0) {
            String project = mapRelPath.substring(1, maps);
            for (String loaded : keySet) {
                if (loaded.matches(java.util.regex.Pattern.quote(project) + "(_\\d{8}_\\d{6})?") && isProjectLoaded(loaded)) {
                    return getMapRuntime("/" + loaded + mapRelPath.substring(maps));
                }
            }
        }
        return getMapRuntime(mapRelPath);
    }

    @Override
    public StructRuntime getStructRuntime(String projectName, String structRelPath, String structName) {
        throw new UnsupportedOperationException("Structure conversions need the studio's engine");
    }

    @Override
    public Set<String> getAvailableRepNames() {
        return new LinkedHashSet<>(java.util.Arrays.asList("Xml", "Json", "Map"));
    }

    @Override
    public long[] getStructRecordSizes(String className) {
        throw new UnsupportedOperationException("Structure record sizes need the studio's engine");
    }

    @Override
    public MapExecutionContext getMapExecutionContext() {
        return new StandInMapExecutionContext();
    }

    @Override
    public void setExecutionStatusMap(String statusMap) {
        _executionStatusMap = statusMap;
    }

    @Override
    public String getExecutionStatusMap() {
        return _executionStatusMap;
    }

    @Override
    public InputStream getObjectStream(String name) {
        ClassLoader cl = _currentProject == null ? null : _projects.get(_currentProject);
        return cl == null ? null : cl.getResourceAsStream(TDM_FOLDER + "/" + _currentProject + "/" + name);
    }

    @Override
    public void addSampleData(String projectName, Object sampleData, String sampleName) throws IOException, URISyntaxException {
        throw new UnsupportedOperationException("Sample data need the studio's engine");
    }

    @Override
    public void setThreadCountMax(int threadCountMax) {
        _threadCountMax = threadCountMax;
    }

    @Override
    public int getThreadCountMax() {
        return _threadCountMax;
    }

    @Override
    public int getThreadCountHighWater() {
        return 0;
    }

    @Override
    public int getThreadCountCurrent() {
        return 0;
    }

    @Override
    public void setLogging(String level, String type) {
        // the executor logs through slf4j
    }

    @Override
    public void close() {
        _executor.cleanUp();
        if (_dsqlExecutor != null) {
            _dsqlExecutor.cleanUp();
        }
        _closed = true;
    }

    @Override
    public void setCaching(boolean flag) {
        _caching = flag;
    }

    @Override
    public boolean isCaching() {
        return _caching;
    }

    @Override
    public void setCachingTimeout(int timeout) {
        _cachingTimeout = timeout;
    }

    @Override
    public int getCachingTimeout() {
        return _cachingTimeout;
    }

    @Override
    public void initRuntimeApi(int maxThreads) {
        _threadCountMax = maxThreads;
    }

    @Override
    public boolean isClosed() {
        return _closed;
    }

    @Override
    public void shutdownRuntimeApi() {
        close();
    }
}
