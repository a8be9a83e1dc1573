/*
 * Locates DSQL map files and the structures and map elements they point at. Plain map paths
 * resolve through TransformResourceUtil. fetchDsqlMapFileFromReference searches the item's own
 * project and then its referenced projects for a .dsqlmap file. For a loaded DSQLMap, the IN side
 * selects the input structure and map element, and any other side selects the output ones.
 */
package org.talend.transform.components.utils;

import com.valtano.transform.EditorApi;
import com.valtano.transform.struct.StructNode;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Project;
import org.talend.core.model.repository.ResourceModelUtils;
import org.talend.repository.ProjectManager;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.dsql.common.CommonDsqlMapUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.views.utils.TransformResourceUtil;

public class ComponentDSQLMapUtils {

    public static DSQLMap findDsqlMap(String mapPath) {
        IFile file = TransformResourceUtil.getMapIFile(mapPath);
        // Returns null when no file resolves for the path, without attempting a load.
        return file == null ? null : CommonDsqlMapUtils.load(file);
    }

    public static boolean isDsqlMap(String mapPath) {
        IFile file = TransformResourceUtil.getMapIFile(mapPath);
        // False both when no file resolves and when the resolved file is not a DSQL map.
        if (file != null && CommonDsqlMapUtils.isDsqlMap(file)) {
            return true;
        }
        return false;
    }

    public static IFile fetchDsqlMapFileFromReference(String mapPath, Item item) {
        Project itemProject = ProjectManager.getInstance().getProject(item);
        org.talend.core.model.general.Project currentProject = new org.talend.core.model.general.Project(itemProject);
        // check if paths needs referenced projects
        IPath path = new Path(mapPath);
        String projectName = null;
        IPath relativePath;
        // An absolute path names its project in the first segment, so "/Proj/Sub/m" gives project
        // "Proj" and "Sub/m.dsqlmap". A relative "Sub/m" names no project and becomes
        // "Maps/Sub/m.dsqlmap".
        if (path.isAbsolute()) {
            projectName = path.segment(0);
            relativePath = path.removeFirstSegments(1).addFileExtension("dsqlmap"); //$NON-NLS-1$
        } else { // relative path
            relativePath = new Path("Maps").append(mapPath).addFileExtension("dsqlmap"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // The current project is searched only when the path names no project or names it by its
        // label or its workspace project name.
        if (projectName == null || (projectName != null && (projectName.equals(currentProject.getLabel())
                || projectName.equals(currentProject.getTechnicalLabel())))) {
            try {
                // A member that is not found gives null, and the search falls through to the
                // referenced projects.
                IFile file = (IFile) ResourceModelUtils.getProject(currentProject).findMember(relativePath);
                if (file != null) {
                    return file;
                }
            } catch (PersistenceException e) {
                // A persistence failure is reported and the search moves on to the referenced
                // projects instead of aborting.
                ExceptionHandler.process(e);
            }
        }

        List<org.talend.core.model.general.Project> refProjects = ProjectManager.getInstance().getReferencedProjects(currentProject);
        for (org.talend.core.model.general.Project ref : refProjects) {
            try {
                IProject refProject = ResourceModelUtils.getProject(ref);
                IFile file = null;
                // Referenced projects are matched by workspace project name. With no project
                // named, each one is tried in order and the first that holds the file wins.
                if (projectName == null || (projectName != null && projectName.equals(refProject.getName()))) {
                    file = (IFile) refProject.findMember(relativePath);
                }
                if (file == null) {
                    continue;
                }
                return file;
            } catch (PersistenceException e) {
                // A failure on one referenced project is reported and the loop continues with the
                // next.
                ExceptionHandler.process(e);
            }
        }
        // Null when neither the current project nor any referenced project holds the file.
        return null;
    }

    private static String getStructuresRelativePath(String structPath) {
        // Paths starting with "/" are returned unchanged and "Structures/a/b" becomes "a/b". Any
        // other relative path, such as "a/b", is kept as is.
        if (structPath.startsWith("/")) {
            return structPath;
        }
        String structuresFolder = "Structures/";
        if (structPath.startsWith(structuresFolder)) {
            return structPath.substring(structuresFolder.length());
        }
        return structPath;
    }

    public static StructNode getCorrespondingStruct(DSQLMap map, ConnectionType connectionType) {
        String structurePath = ConnectionType.IN.equals(connectionType) //
                ? map.getInputStructurePath() //
                : map.getOutputStructurePath();
        // A map with no stored path on the requested side yields null without a lookup.
        if (structurePath == null) {
            return null;
        }
        return TransformResourceUtil.findStruct(EditorApi.getEditorApi(), getStructuresRelativePath(structurePath), false);
    }

    public static DSQLMapElem getCorrespondingMapElem(DSQLMap map, ConnectionType connectionType) {
        // Any connection type other than IN, including null, selects the output element.
        return ConnectionType.IN.equals(connectionType) //
                ? map.getInputMapElem() //
                : map.getOutputMapElem();
    }

}
