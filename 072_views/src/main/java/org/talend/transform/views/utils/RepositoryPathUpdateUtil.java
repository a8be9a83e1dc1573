/*
 * Finds job parameters that still name a moved or renamed map or structure and collects one
 * UpdateResult for each match. The whole batch then goes to the update manager in a single call.
 * Both public entry points build a new list, fill it through doCheckUpdate, and execute it only
 * when something matched; doCheckUpdate can also add to a list that the caller owns.
 */
package org.talend.transform.views.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.update.UpdateResult;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.utils.TalendQuoteUtils;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.ui.editor.update.UpdateManagerUtils;
import org.talend.repository.ProjectManager;
import org.talend.transform.views.node.TransformRepositoryNodeType;

/**
 * Keeps the jobs' references to maps and structures right when these move or are renamed: a job
 * node's map (HMAP_PATH, MAP) or structure (TDM_STRUCTURE) parameter naming the old path, relative to
 * the type folder without extension ("a/m") or from the project ("/P/Maps/a/m"), is set to the new
 * path in the same form.
 */
public class RepositoryPathUpdateUtil {

    /**
     * Job node parameters that may hold the path of any map type.
     */
    private static final List<String> MAP_PARAMETERS = Arrays.asList("HMAP_PATH", "MAP"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Job node parameter that may hold the path of a structure.
     */
    private static final List<String> STRUCTURE_PARAMETERS = Collections.singletonList("TDM_STRUCTURE"); //$NON-NLS-1$

    /** pathMap: the new full path of each moved file to its old one. */
    public static void updateResourceMove(List<Property> itemsToMove, Map<String, String> pathMap) {
        List<UpdateResult> updateResults = new ArrayList<UpdateResult>();
        for (Map.Entry<String, String> move : pathMap.entrySet()) {
            String label = new Path(move.getKey()).removeFileExtension().lastSegment();
            for (Property property : itemsToMove) {
                if (property.getLabel().equals(label)) {
                    // The old path comes from the value and the new path from the key; only the
                    // first property with a matching label is used for each move.
                    doCheckUpdate(updateResults, property, move.getValue(), move.getKey());
                    break;
                }
            }
        }
        execute(updateResults);
    }

    public static void updateRenaming(Property property, String oldPath, String newPath) {
        List<UpdateResult> updateResults = new ArrayList<UpdateResult>();
        doCheckUpdate(updateResults, property, oldPath, newPath);
        execute(updateResults);
    }

    /** Adds the updates of the jobs' parameters that name the item at oldPath. */
    public static void doCheckUpdate(List<UpdateResult> updateResults, Property property, String oldPath, String newPath) {
        // The type is found from the old path's location, which decides which parameter names are
        // searched; any other type is ignored.
        ERepositoryObjectType type = TransformResourceUtil.getType(new Path(oldPath));
        List<String> names = TransformRepositoryNodeType.isOneOfMapType(type) ? MAP_PARAMETERS
                : type == TransformRepositoryNodeType.STRUCTURES ? STRUCTURE_PARAMETERS : null;
        if (property == null || names == null) {
            return;
        }
        IPath oldFullPath = new Path(oldPath).removeFileExtension();
        IPath newFullPath = new Path(newPath).removeFileExtension();
        try {
            for (IRepositoryViewObject object : ProxyRepositoryFactory.getInstance()
                    .getAll(ProjectManager.getInstance().getCurrentProject(), ERepositoryObjectType.PROCESS)) {
                Item job = object.getProperty().getItem();
                if (!(job instanceof ProcessItem) || ((ProcessItem) job).getProcess() == null) {
                    continue;
                }
                for (NodeType node : ((ProcessItem) job).getProcess().getNode()) {
                    for (ElementParameterType parameter : node.getElementParameter()) {
                        if (names.contains(parameter.getName()) && parameter.getValue() != null) {
                            // Values are compared without their quotes, so "a/m" and a/m both
                            // match.
                            String value = TalendQuoteUtils.removeQuotes(parameter.getValue());
                            String newValue = null;
                            if (value.equals(oldFullPath.toPortableString())) {
                                newValue = newFullPath.toPortableString();
                            } else if (value.equals(oldFullPath.removeFirstSegments(2).toPortableString())) {
                                newValue = newFullPath.removeFirstSegments(2).toPortableString();
                            }
                            if (newValue != null) {
                                // The new value is quoted only when the old one was, so the
                                // parameter keeps its form.
                                if (parameter.getValue().startsWith("\"")) { //$NON-NLS-1$
                                    newValue = "\"" + newValue + "\""; //$NON-NLS-1$ //$NON-NLS-2$
                                }
                                UpdateResult result = new UpdateResult(parameter, newValue);
                                result.setJob(job);
                                updateResults.add(result);
                            }
                        }
                    }
                }
            }
        } catch (PersistenceException e) {
            // A read failure is reported and stops the scan; the results found before it stay in
            // the list and are still executed.
            ExceptionHandler.process(e);
        }
    }

    private static void execute(List<UpdateResult> updateResults) {
        // An empty batch skips the update manager altogether.
        if (!updateResults.isEmpty()) {
            UpdateManagerUtils.executeUpdates(updateResults, true);
        }
    }
}
