// Stand-in for the host's node framework: the host runtime as the studio sees it (projects, data plug-ins, node types)
package com.valtano.base;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Bundle;

public interface AppRuntime {

    void setRuntimeOnly(boolean runtimeOnly);

    String getProjectNameFromBundle(Bundle bundle);

    IProject findProject(String projectName);

    void addDataPlugin(String symbolicName, String url, boolean replace) throws CoreException, IOException;

    DataPlugin getDataPlugin(String projectName);

    BaseTypeNode getType(int typeNumber);

    BaseTypeNode getNodeTypeForRepType(String repName);

    AppRuntime getNodeTypeManager();
}
