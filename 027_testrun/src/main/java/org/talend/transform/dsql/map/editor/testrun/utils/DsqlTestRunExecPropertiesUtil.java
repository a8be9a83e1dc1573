/*
 * Builds the execution-property map for a test run from the project's "Sample Data" folder and
 * adds the external map under its own key. Any failure, checked or unchecked, is rethrown wrapped
 * in a RuntimeException.
 */
package org.talend.transform.dsql.map.editor.testrun.utils;

import com.valtano.transform.util.TestExecPropertiesUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public class DsqlTestRunExecPropertiesUtil {
	
	public static Map<String, Object> loadExecutionProperties(IProject project) {
		try {
			Map<String, Object> executionProperties = null;
			IFolder sampleDataFolder = project.getFolder("Sample Data");
			// A null folder handle yields an empty mutable HashMap, with no external-map entry.
			if (sampleDataFolder == null) {
				executionProperties = new HashMap<>();
			} else {
				executionProperties = TestExecPropertiesUtil.getTestExecutionProperties(sampleDataFolder);
				Map<String, Object> externalMap = TestExecPropertiesUtil.getTestRunExecPropsExternalMap(sampleDataFolder);
				executionProperties.put("org.talend.transform.externalmap", externalMap);
			}
			return executionProperties;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
