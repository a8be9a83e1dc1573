package org.talend.transform.treemapper;

import org.eclipse.swt.widgets.Listener;
import org.talend.transform.treemapper.TreeMapper.Side;

/**
 * Base Configuration that can be used to define the content of a {@link TreeMapperInformationBar}.
 * <p>
 * A TreeViewer is used to navigate into the hierarchy of an element, but sometimes we want to define:
 * <ul>
 * <li>An informational label</li>
 * <li>A root element, which contain the input of the tree</li>
 * </ul>
 *
 */
public interface TreeMapperInformationBarConfig {

    /**
     * Return the TreeViewer label of the tree view input in the given {@code side}.
     * 
     * @param input the tree view input object.
     * @param side the given side.
     * @return the TreeViewer label of the tree view input.
     */
    String getTreeInputLabel(Object input, Side side);
    
    /**
     * Return the {@link Listener} of the TreeViewer input {@link Label} in the given {@code side}.
     * 
     * @param side the side
     * @return the {@link Listener} of the TreeViewer input {@link Label} in the given {@code side}.
     */
    Listener getTreeInputLabelListener(Side side);

    /**
     * Return the root label of the given tree view model in the given {@code side}.
     * 
     * @param treeModel the tree view input.
     * @param side the side.
     * @return the root label of the tree view.
     */
    String getTreeRootLabel(Object treeModel, Side side);
    
}
