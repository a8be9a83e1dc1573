// Stand-in for the host's runtime model: makes structures that wrap others (collections repeating a record structure, wrappers holding one element per structure)
package com.valtano.transform.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

public class StructFactory {

    public interface StructNameProvider {

        String getName(StructNode structure);

        String getDescription(StructNode structure);
    }

    private static final StructNameProvider BY_NAME = new StructNameProvider() {
        @Override
        public String getName(StructNode structure) {
            return structure.getName();
        }

        @Override
        public String getDescription(StructNode structure) {
            return null;
        }
    };

    /**
     * A structure whose root holds one repeating element inheriting from the record structure.
     */
    public static StructNode createStructCollection(RuntimeEngineInternal runtime, String path, StructNode record) {
        return createStructCollection(runtime.getCurrentProject(), runtime, path, record);
    }

    public static StructNode createStructCollection(IProject project, RuntimeEngineInternal runtime, String path,
            StructNode record) {
        StructNode struct = create(project, runtime, path);
        ElemNode root = new ElemNode(struct.getName());
        root.addChild(inheriting(record, record.getName(), -1));
        struct.setRootElem(root);
        return struct;
    }

    /**
     * A collection whose repeating element is the payload structure itself (not repeated by
     * default).
     */
    public static StructNode createInheritedStructCollection(RuntimeEngineInternal runtime, String path,
            StructNode payload) {
        StructNode struct = create(runtime.getCurrentProject(), runtime, path);
        ElemNode root = new ElemNode(struct.getName());
        root.addChild(inheriting(payload, payload.getName(), 1));
        struct.setRootElem(root);
        return struct;
    }

    /**
     * A wrapper holding one collection per structure, named by the keys.
     */
    public static StructNode createStructCollectionsAndWrap(RuntimeEngineInternal runtime, String path,
            Map<String, StructNode> structures) {
        StructNode struct = create(runtime.getCurrentProject(), runtime, path);
        ElemNode root = new ElemNode(struct.getName());
        for (Map.Entry<String, StructNode> e : structures.entrySet()) {
            root.addChild(inheriting(e.getValue(), e.getKey(), -1));
        }
        struct.setRootElem(root);
        return struct;
    }

    public static StructNode createStructWrapper(IProject project, RuntimeEngineInternal runtime, String path,
            List<StructNode> structures) {
        return createStructWrapper(project, runtime, path, structures, BY_NAME);
    }

    public static StructNode createStructWrapper(IProject project, RuntimeEngineInternal runtime, String path,
            List<StructNode> structures, StructNameProvider names) {
        StructNode struct = create(project, runtime, path);
        ElemNode root = new ElemNode(struct.getName());
        for (StructNode s : new ArrayList<>(structures)) {
            ElemNode child = inheriting(s, names.getName(s), 1);
            child.setDescription(names.getDescription(s));
            root.addChild(child);
        }
        struct.setRootElem(root);
        return struct;
    }

    private static ElemNode inheriting(StructNode struct, String name, int occurMax) {
        ElemNode elem = new ElemNode(name);
        elem.setInheritsFrom(struct);
        elem.setOccurMinTimes(occurMax == 1 ? 1 : 0);
        elem.setOccurMaxTimes(occurMax);
        if (struct.getRootElem() != null) {
            elem.setGroupType(struct.getRootElem().getGroupType());
        }
        return elem;
    }

    /**
     * A structure at its path in the project's Structures folder.
     */
    private static StructNode create(IProject project, RuntimeEngineInternal runtime, String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        String fullPath = project == null ? "/" + p : "/" + project.getName() + "/Structures/" + p;
        return (StructNode) runtime.createMainNode(runtime.getType(StructNode.TYPE), fullPath);
    }
}
