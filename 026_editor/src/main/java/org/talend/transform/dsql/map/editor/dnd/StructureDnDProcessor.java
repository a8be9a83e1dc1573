/*
 * Makes the left and right label areas of a tree mapper accept drops of a single structure file,
 * and applies the dropped structure to the map's input or output side. The constructor attaches
 * one SWT drop target to each side's label unless the editor is read-only. Each target uses the
 * listener that getListener creates on first request, so setActive switches the same object that
 * receives the drop. Listeners start inactive, so drops do nothing until setActive(side, true) is
 * called. A dropped file is resolved through the runtime to a StructNode and passed to the
 * editor's map operations, and failures are shown in an error dialog.
 */
package org.talend.transform.dsql.map.editor.dnd;

import com.valtano.base.BaseMainNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.struct.StructNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.services.DsqlMapServicesException;
import org.talend.transform.dsql.mapper.tree.DsqlTreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;

/**
 * Processes drag-and-drop of structures into an editor.
 */
public class StructureDnDProcessor
{
    private DsqlMapEditorApi editor;
    private DsqlTreeMapper treeMapper;

    /**
     * Created on first request by getListener and kept for the processor's lifetime; the left
     * listener targets the INPUT side and the right one the OUTPUT side.
     */
    private StructDropListener leftListener;
    private StructDropListener rightListener;

    public StructureDnDProcessor(DsqlMapEditorApi editor, DsqlTreeMapper treeMapper)
    {
        this.editor = editor;
        this.treeMapper = treeMapper;

        // In read-only mode no drop targets are attached and no listeners are created, so the
        // labels reject drops.
        if (!editor.isReadOnly())
        {
            init(Side.LEFT);
            init(Side.RIGHT);
        }
    }

    private void init(Side side)
    {
        Label label = treeMapper.getLabel(side);

        int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_TARGET_MOVE;
        // Only LocalSelectionTransfer is registered, so drops must come from a viewer in the same
        // workbench that put its selection there; plain operating-system file drops are not
        // accepted.
        Transfer[] transferTypes = new Transfer[] { LocalSelectionTransfer.getTransfer() };
        DropTarget dropTarget = new DropTarget(label, operations);
        dropTarget.setTransfer(transferTypes);
        dropTarget.addDropListener(getListener(side));
    }

    /**
     * Enables or disables drops for one side. The read-only check keeps getListener from creating
     * a listener that no drop target would use.
     */
    public void setActive(Side side, boolean active)
    {
        if (!editor.isReadOnly())
            getListener(side).setActive(active);
    }

    /**
     * Any side whose isLeft() is false is treated as the right side and gets the OUTPUT listener.
     */
    protected StructDropListener getListener(Side side)
    {
        if (side.isLeft())
        {
            if (leftListener == null)
                leftListener = new StructDropListener(DSQLMap.Side.INPUT);

            return leftListener;
        }
        else
        {
            if (rightListener == null)
                rightListener = new StructDropListener(DSQLMap.Side.OUTPUT);

            return rightListener;
        }
    }

    private class StructDropListener extends DropTargetAdapter
    {
        private DSQLMap.Side side;
        /**
         * False until setActive(true) is called; an inactive listener still receives drop events
         * but ignores them.
         */
        private boolean active;

        public StructDropListener(DSQLMap.Side side)
        {
            this.side = side;
        }

        public boolean isActive()
        {
            return active;
        }

        public void setActive(boolean active)
        {
            this.active = active;
        }

        @Override
        public void drop(DropTargetEvent event)
        {
            if (isActive()) // Need to double check used listener is actually "active".
            {
                IStructuredSelection selection = (IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
                // Selections with more or fewer than one element are ignored, and a drop that
                // fails any check below ends without a message.
                if (selection.size() == 1)
                {
                    Object obj = selection.getFirstElement();
                    if (obj instanceof IFile)
                    {
                        // The file is resolved to its runtime node; only a structure node with a
                        // root element is applied, so a file of another node kind or an empty
                        // structure has no effect.
                        BaseMainNode node = EditorApi.getEditorApi().getRuntime().findMainNode((IFile) obj);
                        if (node instanceof StructNode)
                        {
                            StructNode snode = (StructNode) node;
                            if (snode.getRootElem() != null)
                            {
                                try
                                {
                                    // Replaces the map's structure on this listener's side; a
                                    // service or editor exception is reported in an error dialog
                                    // that names the dropped structure.
                                    editor.getDsqlMapOperations().setStructure(snode, side);
                                }
                                catch (DsqlMapServicesException | DsqlMapEditorException ex)
                                {
                                    MessageDialog.open(MessageDialog.ERROR,
                                                       Display.getDefault().getActiveShell(),
                                                       Messages.getMessage("StructureDnDProcessor_dndErrTitle"),
                                                       Messages.getMessage("StructureDnDProcessor_dndStructErr",
                                                                           snode.getName()),
                                                       SWT.NONE,
                                                       IDialogConstants.OK_LABEL);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
