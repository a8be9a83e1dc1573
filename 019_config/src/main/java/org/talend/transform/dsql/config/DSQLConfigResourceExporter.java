/*
 * Declares how generated configuration files are registered with a config folder and then exported
 * together.
 */
package org.talend.transform.dsql.config;

import java.net.URL;

public interface DSQLConfigResourceExporter {
	void addResource(String configFolderPath, URL fileToAdd);

	void export() throws Exception;
}
