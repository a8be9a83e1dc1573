/*
 * Stores DSQLMap objects as JSON in workspace files and finds map files under the project's Maps
 * folder. save streams the map's JSON into the file, and load parses the file back into a DSQLMap,
 * wrapping parse and I/O failures in CommonDsqlMapException.
 */
package org.talend.transform.dsql.map.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.talend.transform.dsql.common.CommonIOUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.org.json.JSONException;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.org.json.JSONTokener;

public class CommonDsqlMapUtils {

	private static final String MAPS_FOLDER = "Maps"; //$NON-NLS-1$

	public static void save(DSQLMap dsqlMap, IFile file) {
		JSONObject jsonObject = dsqlMap.toJson();

		// The writer lambda emits compact JSON (indent 0), which the reader side saves into the
		// file.
		CommonIOUtils.pipe( //
				(w) -> jsonObject.write(w, 0, 0), //
				(r) -> CommonIOUtils.save(file, r));
	}

	public static DSQLMap load(IFile file) {
		try (InputStream in = file.getContents()) {
			JSONTokener jsonTokener = new JSONTokener(in);

			JSONObject jsonObject = new JSONObject(jsonTokener);

			return new DSQLMap(jsonObject);
		} catch (JSONException | CoreException | IOException e) {
			throw new CommonDsqlMapException(e);
		}
	}

	public static boolean isDsqlMap(IFile file) {
		if (file == null) {
			return false;
		}

		String extension = file.getFileExtension();

		// A null extension or a different case such as "DSQLMAP" gives false.
		return "dsqlmap".equals(extension); //$NON-NLS-1$
	}

	public static IFile getDsqlMapFile(IProject iProject, Path path) {
		String mapName = path.getFileName().toString();

		IFolder mapsFolder = iProject.getFolder(MAPS_FOLDER);
		// The path needs at least two names, because subpath(0, 0) throws; for example, a/b/m
		// resolves to Maps/a/b/m.dsqlmap.
		Path subMapFolderPath = path.subpath(0, path.getNameCount() - 1);
		IFolder subMapFolder = mapsFolder.getFolder(subMapFolderPath.toString());
		String mapFileName = mapName;

		// Names ending in .dsqlmap keep their name; others get the .dsqlmap extension.
		if (!mapName.endsWith(".dsqlmap")) { //$NON-NLS-1$
			mapFileName = mapName.concat(".dsqlmap"); //$NON-NLS-1$
		}

		return subMapFolder.getFile(mapFileName);
	}

}
