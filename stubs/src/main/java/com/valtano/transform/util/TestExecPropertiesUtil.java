// Stand-in for the host's test-run helpers: the execution properties of test runs, read from the project's sample data folder
package com.valtano.transform.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

public class TestExecPropertiesUtil {

    public static final String EXEC_PROPERTIES_FILE = "testExecution.properties";

    public static final String EXTERNAL_MAP_FILE = "testExternalMap.properties";

    public static Map<String, Object> getTestExecutionProperties(IFolder folder) throws CoreException, IOException {
        return read(folder.getFile(EXEC_PROPERTIES_FILE));
    }

    public static Map<String, Object> getTestRunExecPropsExternalMap(IFolder folder) throws CoreException, IOException {
        return read(folder.getFile(EXTERNAL_MAP_FILE));
    }

    /**
     * The properties of the file; empty when it does not exist.
     */
    private static Map<String, Object> read(IFile file) throws CoreException, IOException {
        Map<String, Object> res = new HashMap<>();
        if (file.exists()) {
            Properties props = new Properties();
            try (InputStream in = file.getContents()) {
                props.load(in);
            }
            for (String name : props.stringPropertyNames()) {
                res.put(name, props.getProperty(name));
            }
        }
        return res;
    }
}
