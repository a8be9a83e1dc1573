/*
 * Wraps a map path in a ComponentMap, trying a DSQL map first and otherwise a standard map found
 * as a MapNode through the editor API. Both create overloads follow this order. The standard path
 * returns null when no MapNode is found, so callers must handle a null result.
 */
package org.talend.transform.components.maps;

import com.valtano.transform.EditorApi;
import com.valtano.transform.map.MapNode;

import org.eclipse.core.resources.IFile;
import org.talend.core.model.properties.Item;
import org.talend.transform.components.utils.ComponentDSQLMapUtils;
import org.talend.transform.views.utils.TransformResourceUtil;

public class ComponentMapUtils {

	public static ComponentMap<?> create(String mapPath, Item item, boolean fromReference) {
		// For references, the DSQL file is fetched through the item. If none is found, control
		// falls through to the standard lookup with the same reference flag.
		if (fromReference) {
			IFile dsqlMapFile = ComponentDSQLMapUtils.fetchDsqlMapFileFromReference(mapPath, item);
			if (dsqlMapFile != null) {
				return new ComponentDSQLMap(dsqlMapFile);
			}
		} else if (ComponentDSQLMapUtils.isDsqlMap(mapPath)) {
			return createDsqlMap(mapPath);
		}
		return createStandardMap(mapPath, item, fromReference);
	}

	public static ComponentMap<?> create(String absolutePath) {
		// A null path yields null before any lookup is tried.
		if (absolutePath == null) {
			return null;
		}
		if (ComponentDSQLMapUtils.isDsqlMap(absolutePath)) {
			return createDsqlMap(absolutePath);
		}
		return createStandardMap(absolutePath);
	}

	private static ComponentDSQLMap createDsqlMap(String mapPathParam) {
		return new ComponentDSQLMap(TransformResourceUtil.getMapIFile(mapPathParam));
	}
	
	public static ComponentStandardMap createStandardMap(String mapPathParam, Item item, boolean fromReference) {
		MapNode mapNode = TransformResourceUtil.findMap(EditorApi.getEditorApi(), mapPathParam, item, fromReference);
		if (mapNode != null) {
			return new ComponentStandardMap(mapNode);
		}
		return null;
	}
	
	private static ComponentMap<?> createStandardMap(String absolutePath) {
		MapNode mapNode = TransformResourceUtil.findMap(EditorApi.getEditorApi(), absolutePath, false);
		if (mapNode != null) {
			return new ComponentStandardMap(mapNode);
		}
		return null;
	}
	
}
