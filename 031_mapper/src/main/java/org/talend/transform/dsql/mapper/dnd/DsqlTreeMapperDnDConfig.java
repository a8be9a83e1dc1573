/*
 * Drag and drop rules for the DSQL tree mapper, moving a single map element between the two trees
 * through the local selection transfer. Dragging is allowed from either side unless the mapper is
 * read-only, and drags from the right side are limited to enum symbols. Drops are accepted only on
 * the right tree, and the map operations decide whether they are valid and carry them out. Drag
 * start, drop and drag end are forwarded to the tree mapper's selection service when it is the
 * default one. init must run before the listeners are requested, because both use the tree mapper
 * it stores.
 */
package org.talend.transform.dsql.mapper.dnd;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.DsqlMapperUtils;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.TreeMapperDnDConfig;
import org.talend.transform.treemapper.selection.DefaultTreeMapperSelectionService;
import org.talend.transform.treemapper.selection.TreeMapperSelectionService;

/**
 * {@link TreeMapperDnDConfig} implementation for DSQL language.
 *
 */
public class DsqlTreeMapperDnDConfig implements TreeMapperDnDConfig {

	/**
	 * Read-only mode is checked at every drag and drop, so a change takes effect at the next
	 * gesture.
	 */
	private DsqlMapperServices mapperServices;

	private TreeMapper treeMapper;

	/**
	 * Constructor.
	 *
	 * @param mapperServices
	 *            the DSQL Mapper services
	 */
	public DsqlTreeMapperDnDConfig(DsqlMapperServices mapperServices) {
		this.mapperServices = mapperServices;
	}

	@Override
	public void init(TreeMapper treeMapper) {
		// Must be set before getDropListener is called, which reads the tree viewer immediately,
		// and before any drag starts.
		this.treeMapper = treeMapper;
	}

	@Override
	public boolean isDragSource(Side side) {
		return !mapperServices.isReadOnly();
	}

	@Override
	public DragSourceListener getDragListener(final Side side) {
		return new DragSourceListener() {

			@Override
			public void dragStart(DragSourceEvent event) {
				// A drag needs exactly one selected item; with none or with two or more it is
				// cancelled.
				event.doit = !mapperServices.isReadOnly() && treeMapper.getTreeViewer(side)
						.getStructuredSelection().size() == 1;
				// Enum case
				if (event.doit && side == Side.RIGHT) {
					// Only support drag of enum symbol values.
					Object selectedElem = treeMapper.getTreeViewer(side).getStructuredSelection()
							.getFirstElement();
					// On the right tree, anything other than a map element that is an enum symbol
					// cancels the drag.
					event.doit = selectedElem instanceof DSQLMapElem
							&& DsqlMapServicesUtils.isEnumSymbol((DSQLMapElem) selectedElem);
				}
				// The selection service is told of the drag only when it actually goes ahead.
				if (event.doit) {
					DsqlTreeMapperDnDConfig.this.dragStart(side);
				}
				// The transfer is filled even when the drag was cancelled, with whatever the tree
				// currently selects.
				dragSetData(event);
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
				IStructuredSelection selection = treeMapper.getTreeViewer(side).getStructuredSelection();
				transfer.setSelection(new StructuredSelection(selection.toArray()));
				event.data = transfer.getSelection();
			}

			@Override
			public void dragFinished(DragSourceEvent event) {
				DsqlTreeMapperDnDConfig.this.dragFinished();
				// Clearing the transfer keeps a finished drag's selection from being picked up by
				// a later drop.
				LocalSelectionTransfer.getTransfer().setSelection(null);
			}
		};
	}

	protected void dragStart(Side side) {
		TreeMapperSelectionService selectionService = treeMapper.getSelectionService();
		if (selectionService instanceof DefaultTreeMapperSelectionService) {
			((DefaultTreeMapperSelectionService) selectionService).dragStart(side);
		}
	}

	protected void dropPerformed(Side side) {
		TreeMapperSelectionService selectionService = treeMapper.getSelectionService();
		if (selectionService instanceof DefaultTreeMapperSelectionService) {
			((DefaultTreeMapperSelectionService) selectionService).dropPerformed(side);
		}
	}

	protected void dragFinished() {
		TreeMapperSelectionService selectionService = treeMapper.getSelectionService();
		if (selectionService instanceof DefaultTreeMapperSelectionService) {
			((DefaultTreeMapperSelectionService) selectionService).dragFinished();
		}
	}

	@Override
	public int getDragOperations(Side side) {
		return 19;
	}

	@Override
	public Transfer[] getDragTransfers(Side side) {
		return new Transfer[] { LocalSelectionTransfer.getTransfer() };
	}

	@Override
	public boolean isDropTarget(Side side) {
		// Only the right tree accepts drops, and in read-only mode neither does.
		return mapperServices.isReadOnly() ? false : side == Side.RIGHT;
	}

	@Override
	public DropTargetListener getDropListener(final Side side) {
		TreeViewer treeViewer = treeMapper.getTreeViewer(side);
		return new ViewerDropAdapter(treeViewer) {

			@Override
			protected int getThreshold() {
				// With a zero threshold, ViewerDropAdapter treats the pointer as on an item rather
				// than before or after it.
				return 0;
			}

			public boolean validateDrop(Object target, int operation, TransferData transferType) {
				// Accepted only for exactly one map element in the local transfer; whether it may
				// land on the target is left to canDropOnMapElem.
				if (LocalSelectionTransfer.getTransfer().isSupportedType(transferType)) {
					IStructuredSelection structuredSelection = (IStructuredSelection) LocalSelectionTransfer.getTransfer()
							.getSelection();
					if (structuredSelection.size() == 1
							&& structuredSelection.getFirstElement() instanceof DSQLMapElem) {
						DSQLMapElem sourceMapElem = (DSQLMapElem) structuredSelection.getFirstElement();
						DSQLMapElem targetMapElem = (DSQLMapElem) target;
						return mapperServices.getDsqlMapOperations().canDropOnMapElem(sourceMapElem, targetMapElem);
					}
				}
				return false;

			}

			public boolean performDrop(Object data) {
				// Read-only mode is checked again at drop time, independently of validateDrop.
				if (mapperServices.isReadOnly()) {
					return false;
				}
				IStructuredSelection sourceSelection = (IStructuredSelection) data;
				if (sourceSelection.size() == 1) {
					DSQLMapElem sourceMapElem = (DSQLMapElem) sourceSelection.getFirstElement();
					DSQLMapElem targetMapElem = (DSQLMapElem) getCurrentTarget();
					// The side notification and the new selection happen only when the operation
					// reports success; otherwise the drop returns false.
					if (mapperServices.getDsqlMapOperations().performDropOnMapElem(sourceMapElem, targetMapElem)) {
						TreeMapper.Side targetSide = DsqlMapperUtils.getTreeMapperSide(mapperServices.getDsqlMap(),
								targetMapElem);
						DsqlTreeMapperDnDConfig.this.dropPerformed(targetSide);
						// Select the item after drag and drop
						treeMapper.getTreeViewer(Side.RIGHT).setSelection(new StructuredSelection(targetMapElem));
						return true;
					}
				}
				return false;
			}
		};
	}

	@Override
	public int getDropOperations(Side side) {
		return 19;
	}

	@Override
	public Transfer[] getDropTransfers(Side side) {
		return new Transfer[] { LocalSelectionTransfer.getTransfer() };
	}

	@Override
	public void dispose() {

	}
}
