/*
 * Tests the structure-to-map dependency index in a real Eclipse workspace. The plug-in activator
 * is started once and its singleton manager is shared by every test. Each test works in its own
 * project, so entries from one test do not mix with another's. Helpers write plain files and
 * .dsqlmap files. The tests then build the index, ask which maps use a structure, and send save,
 * move and delete events to see how statuses and the reverse lists change.
 */
package org.talend.transform.dependencies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.transform.dsql.common.CommonDsqlMapUtils;
import org.talend.transform.dsql.common.CommonIOUtils;
import org.talend.transform.dsql.map.model.DSQLMap;

/**
 * The tag lets the build choose whether to run these tests, which need the OSGi workspace.
 */
@Tag("osgi-workspace")
class DependenciesManagerTest {

    private static DependenciesManager manager;

    @BeforeAll
    static void startPlugin() throws Exception {
        // the index is reached as the editors reach it: through the plug-in's activator
        new DependenciesPlugin().start(StudioTestWorkspace.context());
        // The manager is read only after the activator has started with the framework's bundle
        // context.
        manager = DependenciesManager.getInstance();
    }

    private static IFile file(IProject project, String path, String content) {
        IFile file = project.getFile(path);
        // The content is written as UTF-8 through the product's own save helper.
        CommonIOUtils.save(file, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        return file;
    }

    /**
     * Creates the parent folders, then saves a map named after its file. The input and output
     * structures are full workspace paths such as /Shop/Structures/orders.xml, and a null output
     * means the map has no output structure.
     */
    private static IFile map(IProject project, String path, String in, String out) {
        IFile file = project.getFile(path);
        CommonIOUtils.mkdirs(file.getParent());
        CommonDsqlMapUtils.save(new DSQLMap().setName(file.getName()).setInputStructurePath(in)
                .setOutputStructurePath(out), file);
        return file;
    }

    @Test
    void projectIndexFindsTheMapsUsingAStructure() throws Exception {
        IProject project = StudioTestWorkspace.project("Shop");
        IFile orders = file(project, "Structures/orders.xml", "<orders/>");
        IFile invoices = file(project, "Structures/invoices.xml", "<invoices/>");
        IFile billing = map(project, "Maps/billing.dsqlmap", "/Shop/Structures/orders.xml", "/Shop/Structures/invoices.xml");
        // A map in a nested folder with no output structure; its output status is checked as null
        // further down.
        IFile audit = map(project, "Maps/sub/audit.dsqlmap", "/Shop/Structures/orders.xml", null);
        // A file that is not a map sits among the maps, and the project build must get past it
        // without failing.
        file(project, "Maps/notes.txt", "not a map");

        manager.buildProjectDependencies(project, new NullProgressMonitor());

        List<IPath> usingOrders = manager.getMapsUsingStruct(orders.getFullPath());
        assertEquals(2, usingOrders.size());
        // Both maps must be listed, but the order is not fixed, so containsAll is used.
        assertTrue(usingOrders.containsAll(List.of(billing.getFullPath(), audit.getFullPath())));
        assertEquals(List.of(billing.getFullPath()), manager.getMapsUsingStruct(invoices.getFullPath()));
        // A structure no map uses gives an empty list, not null.
        assertEquals(Collections.emptyList(), manager.getMapsUsingStruct(new Path("/Shop/Structures/none.xml")));
        // the deps files are kept under the project's settings folder
        assertTrue(project.getFile(".settings/org.talend.transform/dependencies/Maps/billing.dsqlmap.txt").exists());
        // Right after the build, a dependency's status is UNCHANGED.
        assertEquals(DependencyStatus.UNCHANGED, manager.getMapDependenciesStatus(billing).getInputStructDependencyStatus());
        assertNull(manager.getMapDependenciesStatus(audit).getOutputStructDependencyStatus());
    }

    @Test
    void structureChangesReachTheMapsUsingIt() throws Exception {
        IProject project = StudioTestWorkspace.project("Changes");
        IFile person = file(project, "Structures/person.xml", "<person/>");
        IFile contact = file(project, "Structures/contact.xml", "<contact/>");
        IFile toContact = map(project, "Maps/toContact.dsqlmap", "/Changes/Structures/person.xml",
                "/Changes/Structures/contact.xml");
        // Builds the dependencies of this one map from its loaded model, with no project-wide
        // scan.
        manager.buildDsqlMapDependencies(toContact, CommonDsqlMapUtils.load(toContact), null);

        // Saving the input structure marks only the input side MODIFIED; the output structure was
        // not touched, so it stays UNCHANGED.
        manager.onStructSaved(person, new NullProgressMonitor());
        MapDependenciesStatus status = manager.getMapDependenciesStatus(toContact);
        assertEquals(DependencyStatus.MODIFIED, status.getInputStructDependencyStatus());
        assertEquals(DependencyStatus.UNCHANGED, status.getOutputStructDependencyStatus());

        // a moved structure is followed by the map, which keeps using it
        IPath moved = new Path("/Changes/Structures/people/person.xml");
        CommonIOUtils.move(person, project.getFile("Structures/people/person.xml"));
        // The new path is passed first and the old path second, after the file has already been
        // moved in the workspace.
        manager.onStructMoved(moved, person.getFullPath());
        assertEquals(moved, manager.getMapDependencies(toContact).getInputStructDependency().getStructPath());
        assertEquals(List.of(toContact.getFullPath()), manager.getMapsUsingStruct(moved));
        // The old path no longer lists the map.
        assertEquals(Collections.emptyList(), manager.getMapsUsingStruct(person.getFullPath()));

        // a deleted structure is marked so, and no longer lists the map
        manager.onStructDeleted(contact.getFullPath());
        assertEquals(DependencyStatus.DELETED, manager.getMapDependenciesStatus(toContact).getOutputStructDependencyStatus());
        // Deletion also removes the map from the structure's usedBy list.
        assertFalse(manager.getStructDependencies(contact).getUsedByMaps().contains(toContact.getFullPath()));

        // a deleted map leaves the structures it used
        manager.onMapDeleted(toContact);
        // After the map is deleted, the structure it still pointed to lists no maps.
        assertEquals(Collections.emptyList(), manager.getMapsUsingStruct(moved));
    }

    @Test
    void malformedDependencyLineIsReported() {
        // A dependency line is comma-separated: kind, structure path, status, time. The status
        // UNKNOWN makes the constructor throw, and the message quotes the line so the bad entry
        // can be found.
        DependenciesException e = assertThrows(DependenciesException.class,
                () -> new MapDependencies("MAP_INPUT_STRUCTURE,/Shop/Structures/orders.xml,UNKNOWN,2022-04-21T13:46:45Z"));
        assertTrue(e.getMessage().contains("MAP_INPUT_STRUCTURE,/Shop/Structures/orders.xml,UNKNOWN"), e.getMessage());
        // A three-field line of the input-structure kind is refused by the input-sample
        // dependency.
        assertThrows(DependenciesException.class, () -> new MapToInputSampleDependency("MAP_INPUT_STRUCTURE,/a,/b"));
    }
}
