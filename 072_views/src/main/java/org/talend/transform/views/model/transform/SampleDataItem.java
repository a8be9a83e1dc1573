/*
 * Marker model type for a file item; it declares nothing beyond FileItem.
 */
package org.talend.transform.views.model.transform;

import org.talend.core.model.properties.FileItem;

public interface SampleDataItem extends FileItem {

}
