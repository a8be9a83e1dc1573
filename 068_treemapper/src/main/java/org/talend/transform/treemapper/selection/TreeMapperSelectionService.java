/*
 * Declares the selection services a TreeMapper uses: keeping the two sides' selections
 * synchronized when that is possible, and undo, redo and clearing of each side's selection
 * history.
 */
package org.talend.transform.treemapper.selection;

import org.talend.transform.treemapper.TreeMapper;

public interface TreeMapperSelectionService {

    void init(final TreeMapper treeMapper);

    boolean isSelectionSynchronizable();

    boolean isSelectionSynchronized();

    void setSelectionSynchronized(final boolean selectionSynchronized);

    void synchronizeSelectionIfNeeded();

    boolean hasSelectionHistory(final TreeMapper.Side side);

    boolean canUndoSelection(final TreeMapper.Side side);

    void undoSelection(final TreeMapper.Side side);

    boolean canRedoSelection(final TreeMapper.Side side);

    void redoSelection(final TreeMapper.Side side);

    void clearSelectionHistory(final TreeMapper.Side side);

    void dispose();

}
