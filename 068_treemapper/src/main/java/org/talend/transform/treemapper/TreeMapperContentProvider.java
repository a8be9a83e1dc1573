package org.talend.transform.treemapper;

import java.util.List;

import org.talend.transform.treemapper.TreeMapper.Side;

/**
 * Model behind a {@link TreeMapper}.
 * <p>
 * A {@link TreeMapperContentProvider} has an input object, a tree structure that can be displayed by a TreeMapper, and a
 * list of mapping between elements of two trees.
 *
 */
public interface TreeMapperContentProvider {

    /**
     * Get the tree input from input model and side.
     * 
     * @param input the input model.
     * @param side the side.
     * @return the tree input.
     */
    Object getTreeInput(Object input, Side side);

    /**
     * Get the mapping elements for the given {@code element} in its side.
     * 
     * @param element the given element.
     * @return the mapping elements of the given {@code element} in its side.
     */
    List<Object> getMappingElements(Object element);


    /**
     * Like getMappingElements, this takes no Side, so the element alone must identify which tree
     * it belongs to.
     */
    boolean isMapped(Object element);


    /**
     * Get the mapped element for the given {@code treeInput} in the given {@code side}.
     * 
     * @param treeInput the given tree input.
     * @param side the side.
     * @return the mapped element for the given {@code treeInput} in the given {@code side}.
     */
    Object getMappedElement(Object treeInput, Side side);

    /**
     * Get the virtual Mapping element of an element that could be mapped with a mapping function
     * 
     * @param element tree input
     * @return the virtual Mapping Element if it exists
     */
    Object getVirtualMappingElement(Object element, Object mapping);

    /**
     * Dispose this content provider.
     */
    void dispose();
}
