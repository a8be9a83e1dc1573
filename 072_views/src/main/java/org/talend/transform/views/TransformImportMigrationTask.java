/*
 * Rewrites, during import, the HMAP_PATH parameter of imported jobs' nodes whose component name
 * starts with tHMap. It only acts when the value is an absolute path of the form
 * /<project>/Maps/... that points to an item imported in the same batch, and then replaces it with
 * the part after /Maps/. execute picks each node's first non-empty HMAP_PATH parameter and hands
 * it to replaceMapPathIfAbsolute. That method checks the path against the import cache's project
 * paths and imported item records. The job is saved only if at least one parameter changed.
 */
package org.talend.transform.views;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.EList;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.migration.AbstractItemMigrationTask;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Project;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.utils.TalendQuoteUtils;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.migration.IMigrationTask;
import org.talend.repository.items.importexport.handlers.imports.ImportCacheHelper;
import org.talend.repository.items.importexport.handlers.model.ImportItem;

public class TransformImportMigrationTask extends AbstractItemMigrationTask {

    private static final String HMAP_PATH_ELEMPARAM = "HMAP_PATH";
    private static final String MAPPER_COMPONENT_NAME = "tHMap";
    private static final String MAPS_DIRECTORY = "/Maps/";

    /**
     * Returns a fixed point in time. The month argument of GregorianCalendar is zero-based.
     */
    public Date getOrder() {
        GregorianCalendar gc = new GregorianCalendar(2026, 2, 1, 12, 0, 0);
        return gc.getTime();
    }

    @Override
    public IMigrationTask.ExecutionResult execute(Item item) {
        if (item instanceof ProcessItem) {
            ProcessItem processItem = (ProcessItem) item;
            ProcessType process = processItem.getProcess();
            EList<?> nodes = process.getNode();

            // A one-element array, because a lambda cannot assign a local variable but can set an
            // array slot.
            final boolean[] requiresSave = new boolean[1];

            // The prefix match means any component whose name begins with tHMap qualifies. Only
            // the first HMAP_PATH parameter of each node is examined, and nodes with none, or with
            // a null or empty value, are skipped.
            nodes.stream().filter(node -> (((NodeType) node).getComponentName().startsWith(MAPPER_COMPONENT_NAME)))
                    .map(node -> (
                            ((NodeType) node).getElementParameter().stream().filter(ep -> ((ElementParameterType) ep).getName().equals(HMAP_PATH_ELEMPARAM)).findFirst().orElse(null)
                    )).filter(ep -> ep != null)
                    .filter(ep -> ((ElementParameterType) ep).getValue() != null && !((ElementParameterType) ep).getValue().isEmpty())
                    .forEach(ep -> {
                        if (replaceMapPathIfAbsolute((ElementParameterType) ep)) {
                            requiresSave[0] = true;
                        }
                    });

            // Jobs with no rewritten path, and items that are not process items, fall through to
            // NOTHING_TO_DO without a save. A failed save is reported and returned as FAILURE.
            if (requiresSave[0]) {
                try {
                    ProxyRepositoryFactory.getInstance().save(processItem, true);
                    return IMigrationTask.ExecutionResult.SUCCESS_NO_ALERT;
                } catch (PersistenceException e) {
                    // save failed: report the failure
                    ExceptionHandler.process(e);
                    return IMigrationTask.ExecutionResult.FAILURE;
                }
            }
        }
        return IMigrationTask.ExecutionResult.NOTHING_TO_DO;
    }

    protected boolean replaceMapPathIfAbsolute(ElementParameterType e) {
        // Surrounding quotes are removed first, so the checks below see the bare path.
        String mapPathParameter = TalendQuoteUtils.removeQuotes(e.getValue());

        // Only values beginning with the path separator '/' are treated as absolute. Anything else
        // is left untouched.
        if (mapPathParameter == null || mapPathParameter.isEmpty() || !mapPathParameter.startsWith(String.valueOf(IPath.SEPARATOR))) {
            return false;
        }

        int mapsFolderStartIdx = mapPathParameter.indexOf(MAPS_DIRECTORY);
        // The index must be above 0: a value starting with "/Maps/" has no project segment and is
        // skipped. Example: for "/PROJ/Maps/a/b", indexOf gives 5, projectName becomes "PROJ", and
        // the relative path is substring(6), which is "Maps/a/b".
        if (!(mapsFolderStartIdx > 0)) {
            return false;
        }

        String projectName = mapPathParameter.substring(1, mapsFolderStartIdx);
        String mapPathParamRelativePath = mapPathParameter.substring(projectName.length() + 2);

        Map<IPath, Project> importProjects = ImportCacheHelper.getInstance().getPathWithProjects();
        // The project is matched on its technical label, ignoring case, and the first match is
        // used. If no imported project matches, nothing is rewritten.
        Map.Entry<IPath, Project> matchingProject =
                importProjects.entrySet().stream().filter(p -> projectName.equalsIgnoreCase(p.getValue().getTechnicalLabel())).findFirst().orElse(null);

        if (matchingProject == null) {
            return false;
        }

        // Drops the last segment of the matched project's key path to get the base folder against
        // which item paths are made relative.
        IPath itemProjectPath = matchingProject.getKey().removeLastSegments(1);
        List<ImportItem> importedItemRecords = ImportCacheHelper.getInstance().getImportedItemRecords();

        for (ImportItem item : importedItemRecords) {
            Project itemProject = item.getItemProject();
            // Unlike the lookup above, this label comparison is case-sensitive. Items from other
            // projects are skipped.
            if (!itemProject.getTechnicalLabel().equals(matchingProject.getValue().getTechnicalLabel())) {
                continue;
            }

            IPath itemPath = item.getPath();
            // Builds a comparable path: the item path relative to the project base, with its last
            // segment replaced by the item label. It is compared as a string with the path taken
            // from the parameter.
            IPath relativeItemPath = itemPath.makeRelativeTo(itemProjectPath).removeLastSegments(1).append(item.getLabel());

            if (relativeItemPath.toString().equals(mapPathParamRelativePath)) {
                // Keeps only the text after "/Maps/", so "/PROJ/Maps/a/b" becomes "a/b". The
                // stored value has no surrounding quotes. The first matching item wins.
                e.setValue(mapPathParameter.substring(mapsFolderStartIdx + MAPS_DIRECTORY.length()));
                return true;
            }
        }

        return false;
    }
}
