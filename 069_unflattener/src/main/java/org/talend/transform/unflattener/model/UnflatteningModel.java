package org.talend.transform.unflattener.model;

import java.util.List;

import org.talend.transform.unflattener.model.UnflatNode.Type;

/**
 * Tree built from an input schema. Copies keep their original path, so several nodes can share
 * one, which is why getNodesByOriginalPath returns a list.
 */
public interface UnflatteningModel {

    /**
     * @return the root node
     */
    UnflatNode getRoot();
    
    /**
     * @return the name of the input row.
     */
    String getInputRowName();

    /**
     * @return a list of {@link UnflatNode} filtered by {@link Type}
     */
    List<UnflatNode> getNodes(Type type);

    /**
     * @return the node present at the {@code path}
     */
    UnflatNode getNodeWithPath(String path);

    /**
     * @return a List of {@link UnflatNode} with the {@code originalPath}
     */
    List<UnflatNode> getNodesByOriginalPath(String originalPath);

    /**
     * @return the number of nodes in the model.
     */
    int getSize();
    
    /**
     * @return {@code true} if there is at least one UnflatNode of the specified
     *         {@link Type}
     */
    boolean hasType(Type type);
}
