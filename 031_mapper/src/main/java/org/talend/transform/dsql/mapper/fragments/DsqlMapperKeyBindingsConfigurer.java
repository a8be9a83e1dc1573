/*
 * Adds mapper-specific key handling to a DSQL document viewer. Every binding is active only while
 * the mapper services report a current fragment element. Line deletion and commenting, and
 * auto-completion, are refused when the mapper is read-only or the viewer is not editable. Line
 * operations are applied to the current element through the map operations service. configure()
 * first installs the inherited bindings, then adds moving to the next or previous element and
 * expanding the current element in the right-side tree.
 */
package org.talend.transform.dsql.mapper.fragments;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.utils.DsqlViewerKeyBindingsConfigurer;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.DsqlMapperUtils;
import org.talend.transform.dsql.mapper.tree.IDsqlTreeContentProvider;
import org.talend.transform.treemapper.TreeMapper;

/**
 * A viewer key bindings configurer for the map.
 */
public class DsqlMapperKeyBindingsConfigurer extends DsqlViewerKeyBindingsConfigurer {

	/**
	 * Key codes handed to setKeyBinding for the moving and expanding actions installed in
	 * configure().
	 */
	public final static int KEY_MOVE_DOWN = 16842754;
	public final static int KEY_MOVE_UP = 16842753;
	public final static int KEY_EXPAND = 16842756;
	
	private DsqlMapperServices mapperServices;
	
	public DsqlMapperKeyBindingsConfigurer(DsqlMapperServices mapperServices, DocViewer viewer) {
		super(viewer);
		this.mapperServices = mapperServices;
	}
	
	protected DsqlMapperServices getMapperServices() {
		return mapperServices;
	}
	
	@Override
	public boolean isKeyBindingActive(int key) {
		// The key code is not consulted: any binding works exactly when a current fragment element
		// exists.
		if (mapperServices.getCurrentFragmentMapElem()!=null) {
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean canDoAutoCompletion() {
		// Editing guard shared with the line operations; completion additionally needs the
		// proposals service to agree.
		if (mapperServices.isReadOnly() || !getDocViewer().isEditable())
			return false;
		return mapperServices.getContentAssistProposals().canDoContentAssist();
	};
	
	@Override
	protected void doAutoCompletion() {
		mapperServices.getContentAssistProposals().doContentAssist();
	}		

	@Override
	protected boolean canDoDeleteLines() {
		if (mapperServices.isReadOnly() || !getDocViewer().isEditable()) {
			return false;
		}
		return true;
	};
		
	@Override
	protected void doDeleteLines(int fromLineIndex, int toLineIndex) {
		// The line range is applied to the current fragment element through the map operations
		// rather than edited in the viewer directly.
		mapperServices.getDsqlMapOperations().deleteLines(mapperServices.getCurrentFragmentMapElem(),  fromLineIndex, toLineIndex);
	}
	
	@Override
	protected boolean canDoCommentLines() {
		if (mapperServices.isReadOnly() ||  !getDocViewer().isEditable()) {
			return false;
		}
		return true;
	}
	
	@Override
	protected void doCommentLines(int fromLineIndex, int toLineIndex) {
		mapperServices.getDsqlMapOperations().commentLines(mapperServices.getCurrentFragmentMapElem(),  fromLineIndex, toLineIndex);
	}

	@Override
	public void configure() {
		// Inherited bindings are registered before the three below.
		super.configure();
		// Move down: go to next fragment.
		setKeyBinding(KEY_MOVE_DOWN, new Action() {
			@Override
			public void run() {
				// Rechecked at run time because the binding is registered once but the current
				// element can change or disappear.
				if (isKeyBindingActive(KEY_MOVE_DOWN)) {
					// Passing false takes the last selected element, so with several enum values
					// selected, moving down continues after the bottom one.
					DSQLMapElem currentMapElem = getCurrentSelectedMapElem(false);
					DSQLMapElem nextMapElem = getNextMapElement(currentMapElem, TreeMapper.Side.RIGHT);
					if (nextMapElem!=null) {
						// Select next map element
						mapperServices.getTreeMapper().getTreeViewer(
								TreeMapper.Side.RIGHT).setSelection(new StructuredSelection(nextMapElem));
					}
				}
			}
		});
		
		// Move up: go to previous fragment.
		setKeyBinding(KEY_MOVE_UP, new Action() {
			@Override
			public void run() {
				if (isKeyBindingActive(KEY_MOVE_UP)) {
					// Passing true takes the first selected element, so moving up continues before
					// the top one.
					DSQLMapElem currentMapElem = getCurrentSelectedMapElem(true);
					DSQLMapElem previousMapElem = getPreviousMapElement(currentMapElem, TreeMapper.Side.RIGHT);
					if (previousMapElem!=null) {
						// Select previous map element
						mapperServices.getTreeMapper().getTreeViewer(
								TreeMapper.Side.RIGHT).setSelection(new StructuredSelection(previousMapElem));
					}
				}
			}
		});
		
		// Expand the current map element
		setKeyBinding(KEY_EXPAND, new Action() {
			@Override
			public void run() {
				if (isKeyBindingActive(KEY_EXPAND)) {
					// Opens only one level below the current element in the right tree.
					mapperServices.getTreeMapper().getTreeViewer(TreeMapper.Side.RIGHT).expandToLevel(mapperServices.getCurrentFragmentMapElem(), 1);
				}
			}
		});			
	}
	
	/**
	 * Enum elements look at the right tree's whole selection. The selection is expected to hold at
	 * least one map element, since an empty list would make get throw. Other elements are returned
	 * as is, and null when nothing is current.
	 */
	private DSQLMapElem getCurrentSelectedMapElem(boolean first) {
		DSQLMapElem selectedMapElem = mapperServices.getCurrentFragmentMapElem();
		if (selectedMapElem!=null) {
			if (DSQLMapModelUtils.isEnum(selectedMapElem)) {
				ITreeSelection selection = mapperServices.getTreeMapper().getTreeViewer(
						TreeMapper.Side.RIGHT).getStructuredSelection();
				List<DSQLMapElem> selectedElements =  DsqlMapperUtils.getSelectedMapElements(selection);
				return first ? selectedElements.get(0) : selectedElements.get(selectedElements.size() - 1);
			}
			return selectedMapElem;
		}
		return null;
	}
	
	private DSQLMapElem getNextMapElement(DSQLMapElem parentMapElem, TreeMapper.Side side) {
		// The cast requires the right tree's content provider to implement
		// IDsqlTreeContentProvider; the neighbour is then worked out from that provider's tree
		// order.
		IDsqlTreeContentProvider contentProvider = (IDsqlTreeContentProvider)mapperServices.getTreeMapper().getTreeViewer(side).getContentProvider();
		return DsqlMapperUtils.getNextMapElement(parentMapElem, contentProvider);
	}
	
	private DSQLMapElem getPreviousMapElement(DSQLMapElem parentMapElem, TreeMapper.Side side) {
		// Mirrors getNextMapElement with the same provider; a null result leaves the selection
		// unchanged.
		IDsqlTreeContentProvider contentProvider = (IDsqlTreeContentProvider)mapperServices.getTreeMapper().getTreeViewer(side).getContentProvider();
		return DsqlMapperUtils.getPreviousMapElement(parentMapElem, contentProvider);
	}
}
