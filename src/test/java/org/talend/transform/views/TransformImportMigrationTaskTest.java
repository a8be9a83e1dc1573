/*
 * Tests the import migration task on jobs built in memory. importMap records in the import cache a
 * project PROJ that holds the map Maps/folder/m1, and job() builds a one-node job whose HMAP_PATH
 * parameter holds a map path. The task only rewrites the path of a map component when it names a
 * map of that import, and the cache is cleared after each test.
 */
package org.talend.transform.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.migration.IMigrationTask.ExecutionResult;
import org.talend.repository.items.importexport.handlers.imports.ImportCacheHelper;
import org.talend.repository.items.importexport.handlers.model.ImportItem;

class TransformImportMigrationTaskTest {

    @AfterEach
    void clearImport() {
        ImportCacheHelper.getInstance().clear();
    }

    /** An import of project PROJ holding the map Maps/folder/m1. */
    private static void importMap() {
        Project project = PropertiesFactory.eINSTANCE.createProject();
        project.setTechnicalLabel("PROJ");
        // The project is keyed by the path of its talend.project file inside the import.
        ImportCacheHelper.getInstance().getPathWithProjects().put(new Path("/import/PROJ/talend.project"), project);
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setLabel("m1");
        // The properties file name carries the version suffix _0.1, while the property label m1
        // names the map.
        ImportItem map = new ImportItem(new Path("/import/PROJ/Maps/folder/m1_0.1.properties"));
        map.setProperty(property);
        map.setItemProject(project);
        ImportCacheHelper.getInstance().getImportedItemRecords().add(map);
    }

    /**
     * Holds the parameter of the most recent job() call, so a test can read its value after
     * execute; each call replaces it.
     */
    private static ElementParameterType mapPath;

    private static ProcessItem job(String component, String path) {
        mapPath = new ElementParameterType();
        mapPath.setField("TEXT");
        mapPath.setName("HMAP_PATH");
        mapPath.setValue(path);
        NodeType node = new NodeType();
        node.setComponentName(component);
        node.getElementParameter().add(mapPath);
        ProcessType process = new ProcessType();
        process.getNode().add(node);
        ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
        item.setProcess(process);
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId("job1");
        property.setLabel("job");
        item.setProperty(property);
        return item;
    }

    @Test
    void rewritesTheAbsoluteMapPathOfAMapOfTheImport() {
        importMap();
        // The quoted path with lowercase proj still matches project PROJ and becomes folder/m1:
        // the quotes, project and Maps segments are dropped.
        ProcessItem job = job("tHMap", "\"/proj/Maps/folder/m1\"");

        assertEquals(ExecutionResult.SUCCESS_NO_ALERT, new TransformImportMigrationTask().execute(job));
        assertEquals("folder/m1", mapPath.getValue());
    }

    @Test
    void leavesOtherPathsAndComponents() {
        importMap();
        TransformImportMigrationTask task = new TransformImportMigrationTask();

        // a map that the import does not hold
        assertEquals(ExecutionResult.NOTHING_TO_DO, task.execute(job("tHMapRecord", "\"/PROJ/Maps/other/m2\"")));
        // When the task does nothing, the parameter value is left exactly as given, quotes
        // included.
        assertEquals("\"/PROJ/Maps/other/m2\"", mapPath.getValue());
        // already relative to the maps folder
        assertEquals(ExecutionResult.NOTHING_TO_DO, task.execute(job("tHMap", "\"folder/m1\"")));
        // a project that is not imported
        assertEquals(ExecutionResult.NOTHING_TO_DO, task.execute(job("tHMap", "/OTHER/Maps/folder/m1")));
        // not a map component
        assertEquals(ExecutionResult.NOTHING_TO_DO, task.execute(job("tFileInput", "/PROJ/Maps/folder/m1")));
        // Only the value of the last job built is checked here.
        assertEquals("/PROJ/Maps/folder/m1", mapPath.getValue());
    }
}
