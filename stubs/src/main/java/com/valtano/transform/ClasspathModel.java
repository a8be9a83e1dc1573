// Stand-in for the host's core editor services: the Java class path of a project (its output folders and jars), for the Java calls of maps
package com.valtano.transform;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ClasspathModel {

    /**
     * The jars and the "bin" folder of the project, as paths of the file system.
     */
    public static List<String> getClasspathList(IProject project) throws CoreException {
        List<String> res = new ArrayList<>();
        if (project == null || !project.exists()) {
            return res;
        }
        IFolder bin = project.getFolder("bin");
        if (bin.exists()) {
            res.add(bin.getLocation().toOSString());
        }
        project.accept(r -> {
            if (r.getType() == IResource.FILE && "jar".equals(r.getFileExtension())) {
                res.add(r.getLocation().toOSString());
            }
            return true;
        });
        return res;
    }

    public static URLClassLoader getClassPathClassLoader(IProject project, List<String> classpath, ClassLoader parent)
            throws MalformedURLException, URISyntaxException {
        List<URL> urls = new ArrayList<>();
        for (String path : classpath) {
            urls.add(new File(path).toURI().toURL());
        }
        return new URLClassLoader(urls.toArray(new URL[0]), parent);
    }

    /**
     * Runs with the project's class path as the thread's context class loader.
     */
    public static void runWithClasspath(Runnable runnable, IProject project)
            throws CoreException, MalformedURLException, URISyntaxException {
        Thread thread = Thread.currentThread();
        ClassLoader saved = thread.getContextClassLoader();
        thread.setContextClassLoader(getClassPathClassLoader(project, getClasspathList(project), saved));
        try {
            runnable.run();
        } finally {
            thread.setContextClassLoader(saved);
        }
    }
}
