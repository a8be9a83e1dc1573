/*
 * Adds what a map-based output needs: output folders per output element, the output path, the
 * component map and the map's name.
 */
package org.talend.transform.components.spark.common.model;

import java.util.List;

import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.components.spark.thmapfile.OutputNodeFolder;

public interface IMapOutputConfiguration extends IConfiguration {
	List<OutputNodeFolder> getOutputElement2Folders();

	String getOutputPath();

	ComponentMap<?> getComponentMap();

	String getMap();

	void setMap(String map);
}
