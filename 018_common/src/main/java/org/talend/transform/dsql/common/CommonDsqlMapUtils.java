/*
 * Stores DSQLMap models as JSON in workspace files and locates a map's file under the project's
 * Maps folder. Loading parses the file's contents into a DSQLMap and rethrows JSON, workspace and
 * I/O failures as CommonDsqlMapException.
 */
package org.talend.transform.dsql.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.org.json.JSONException;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.org.json.JSONTokener;

public class CommonDsqlMapUtils {
  
  private static final String MAPS_FOLDER = "Maps";
  
  public static void save(DSQLMap dsqlMap, IFile file) {
    JSONObject json = dsqlMap.toJson();
    // Indent arguments of zero give unindented JSON text, which is then stored in the file.
    CommonIOUtils.pipe(w -> json.write(w, 0, 0), is -> CommonIOUtils.save(file, is));
  }
  
  public static DSQLMap load(IFile file) {
    try (InputStream is = file.getContents()) {
      JSONTokener tokener = new JSONTokener(is);
      JSONObject object = new JSONObject(tokener);
      return new DSQLMap(object);
    } catch (JSONException | CoreException | IOException e) {
        throw new CommonDsqlMapException(e);
      }
  }
  
  public static boolean isDsqlMap(IFile file) {
    return "dsqlmap".equals(file.getFileExtension());
  }
  
  public static IFile getDsqlMapFile(IProject iProject, Path path) {
	  String mapName = path.getFileName().toString();
	  IFolder mapsFolder = iProject.getFolder(MAPS_FOLDER);
	  // All name elements but the last form the subfolder: a/b/m gives a/b, while a single-element
	  // path gives subpath(0, 0), which throws IllegalArgumentException.
	  Path subMapFolderPath = path.subpath(0, path.getNameCount() - 1);
	  IFolder subMapFolder = mapsFolder.getFolder(subMapFolderPath.toString());
	  String mapFileName;
	  // Adds the extension only when it is missing, so m and m.dsqlmap resolve to the same file.
	  if(mapName.endsWith(".dsqlmap")) {
		  mapFileName = mapName;
	  } else {
		  mapFileName = mapName.concat(".dsqlmap");
	  }
	  return subMapFolder.getFile(mapFileName);
  }
  
}
