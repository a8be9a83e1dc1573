package org.talend.transform.treemapper;

import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.talend.transform.treemapper.TreeMapper.Side;

/**
 * Configuration of Drag and Drop for a {@link TreeMapper}:
 * <ul>
 * <li>{@link DragSourceListener}s and {@link DropTargetListener}s</li>
 * <li>{@link Transfer}s</li>
 * <li>D&D operation</li>
 * </ul>
 *
 */
public interface TreeMapperDnDConfig {

    /**
     * Receives the TreeMapper the listeners act on. The drag queries (getDragListener,
     * getDragOperations, getDragTransfers) only matter for a side where isDragSource is true, and
     * the drop queries likewise only where isDropTarget is true. The operations are SWT DND bit
     * masks, combined with |, such as DND.DROP_COPY | DND.DROP_MOVE.
     */
    void init(TreeMapper treeMapper);

    /**
     * Return true if the given {@link Side} has a {@link DragSourceListener} and can be the source of a Drag And Drop,
     * false otherwise.
     *
     * @param side the side (source or target)
     * @return true if the given {@link Side} has a {@link DragSourceListener} and can be the source of a Drag And Drop,
     * false otherwise.
     */
    boolean isDragSource(Side side);

    /**
     * Return the {@link DragSourceListener} for the given {@code side}.
     * 
     * @param side the given side
     * @return the {@link DragSourceListener} for the given {@code side}.
     */
    DragSourceListener getDragListener(Side side);


    /**
     * Return the {@link DND} drag operation applied for the given {@code side}.
     * 
     * @param side the given side
     * @return the {@link DND} drag operation applied for the given {@code side}.
     */
    int getDragOperations(Side side);

    /**
     * Return the {@link Transfer}s of the {@link DragSourceListener} for the given {@code side}.
     * 
     * @param side the given side
     * @return the {@link Transfer}s of the {@link DragSourceListener} for the given {@code side}.
     */
    Transfer[] getDragTransfers(Side side);

    /**
     * Return true if the given {@link Side} has a {@link DropTargetListener} and can be the target of a Drag And Drop,
     * false otherwise.
     * 
     * @param side the side (source or target)
     * @return true if the given {@link Side} has a {@link DropTargetListener} and can be the target of a Drag And Drop,
     * false otherwise.
     */
    boolean isDropTarget(Side side);

    /**
     * Return the {@link DropTargetListener} for the given {@code side}.
     * 
     * @param side the given side
     * @return the {@link DropTargetListener} for the given {@code side}.
     */
    DropTargetListener getDropListener(Side side);

    /**
     * Return the {@link DND} drop operation applied for the given {@code side}.
     * 
     * @param side the given side
     * @return the {@link DND} drop operation applied for the given {@code side}.
     */
    int getDropOperations(Side side);

    /**
     * Return the {@link Transfer}s of the {@link DropTargetListener} for the given {@code side}.
     * 
     * @param side the given side
     * @return the {@link Transfer}s of the {@link DropTargetListener} for the given {@code side}.
     */
    Transfer[] getDropTransfers(Side side);

    /**
     * Dispose this {@link TreeMapperDnDConfig}.
     */
    void dispose();
}
