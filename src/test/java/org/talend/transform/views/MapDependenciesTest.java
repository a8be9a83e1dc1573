/*
 * Checks in an OSGi workspace that, once ListenerInstaller.start has run, the dependency lookup
 * reports the structure files a map uses. This is checked both for a saved DSQL map file and for a
 * map node made through the host runtime. The listener is stopped after each test so it does not
 * stay installed for later tests.
 */
package org.talend.transform.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.transform.dependencies.StudioTestWorkspace;
import org.talend.transform.dsql.common.CommonDsqlMapUtils;
import org.talend.transform.dsql.common.CommonIOUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.views.utils.TransformDependenciesUtil;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.StructNode;

@Tag("osgi-workspace")
class MapDependenciesTest {

    @AfterEach
    void stopListener() throws Exception {
        ListenerInstaller.stop();
    }

    /**
     * The studio's node listener, installed in the host as the plug-in's activator does it, is given the host's node
     * listener: a DSQL map depends on its input and output structures, a map of the host runtime on its structures.
     */
    @Test
    void aMapDependsOnItsStructures() throws Exception {
        IProject project = StudioTestWorkspace.project("Deps");
        IFile orders = project.getFile("Structures/orders.avsc");
        IFile items = project.getFile("Structures/items.avsc");
        IFile map = project.getFile("Maps/orders.dsqlmap");
        // The Maps folder has to exist before the map file can be saved into it.
        CommonIOUtils.mkdirs(map.getParent());
        // Input and output are stored as full workspace paths such as
        // /Deps/Structures/orders.avsc.
        CommonDsqlMapUtils.save(new DSQLMap().setName("orders").setInputStructurePath(orders.getFullPath().toString())
                .setOutputStructurePath(items.getFullPath().toString()), map);

        ListenerInstaller.start();
        // Both structures count as dependencies of the map file.
        assertEquals(Set.of(orders, items), TransformDependenciesUtil.getDependencies(map));

        RuntimeEngineInternal runtime = Editor.getOrCreateEditor().getRuntime();
        MapNode hostMap = (MapNode) runtime.createMainNode(runtime.getType(MapNode.TYPE), "/Deps/Maps/flat.xml");
        // Only the input structure is set, so customers.avsc is the single expected dependency.
        hostMap.setInputStruct((StructNode) runtime.createMainNode(runtime.getType(StructNode.TYPE), "/Deps/Structures/customers.avsc"));
        assertEquals(Set.of(project.getFile("Structures/customers.avsc")), TransformDependenciesUtil.getDependencies(hostMap.getResource()));
    }
}
