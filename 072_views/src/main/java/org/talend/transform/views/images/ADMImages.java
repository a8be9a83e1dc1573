/*
 * Icon set for the views: each constant carries the path of a bundled image, and getLocation gives
 * ADMImages.class as the class the path is resolved against.
 */
package org.talend.transform.views.images;

import org.talend.commons.ui.runtime.image.IImage;

public enum ADMImages implements IImage {
	ADM("/icons/General_data_mapper_16.png"),
	Structures("/icons/struct.gif"),
	Maps("/icons/map.gif"),
	DsqlMaps("/icons/dsql_map_16.png"),
	NamespacesContainer("/icons/namespaceContainer.gif"),
	FOLDER("/icons/fldr_obj.gif"),
	Database("/icons/database.gif"),
	SIMPLE_FILE("/icons/file_obj.gif")
	;

	private String path;

	/**
	 * With no path given, a constant falls back to the general data mapper icon.
	 */
	ADMImages() {
		path = "/icons/General_data_mapper_16.png";
	}
	
	ADMImages(String path) {
		this.path = path;
	}
	 @Override
	    public Class getLocation() {
	        return ADMImages.class;
	    }

	    @Override
	    public String getPath() {
	        return path;
	    }
}
