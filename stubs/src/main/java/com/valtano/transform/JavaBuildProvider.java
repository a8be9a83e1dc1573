// Stand-in for the host's core editor services: builds the Java code (routines) that maps call, given by the studio
package com.valtano.transform;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public interface JavaBuildProvider {

    void build(IProgressMonitor monitor) throws Exception;

    File getSystemRoutinesJarFile();
}
