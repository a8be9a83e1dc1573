/*
 * Adapts drag-and-drop to the fragment view, where the drop target is always the editor's current
 * fragment element. Before the drop, a reference element that is not yet expanded is expanded on
 * the output side, and an already expanded one is swapped for its expanded element. After the
 * drop, the tree mapper's selection service is told which side received it, and the editor
 * selection is reset to the target plus the current document selection.
 */
package org.talend.transform.dsql.map.editor.dnd;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.dsql.editor.common.dnd.DsqlEditorDnDConfig;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRefOrExpanded;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.selection.DefaultTreeMapperSelectionService;
import org.talend.transform.treemapper.selection.TreeMapperSelectionService;

/**
 * The DnD configuration specific to the DSQL map editor's fragment view.
 */
public class DsqlFragmentEditorDnDConfig extends DsqlEditorDnDConfig {

	public DsqlFragmentEditorDnDConfig(DsqlMapEditorApi editor) {
		super(editor);
	}

	protected DsqlMapEditorApi getEditor() {
		// The cast assumes the services object is a DsqlMapEditorApi, the only type this
		// constructor accepts.
		return (DsqlMapEditorApi) getDsqlMapServices();
	}

	protected DSQLMapElem getTargetMapElement() {
		return getEditor().getCurrentFragmentMapElem();
	}

	protected DSQLMapElem prepareTargetMapElemBeforeDrop(DSQLMapElem targetMapElem) {
		return expandTargetElemIfNeeded(targetMapElem);
	}

	protected DSQLMapElem expandTargetElemIfNeeded(DSQLMapElem targetMapElem) {
		// There are three outcomes. A plain element is returned unchanged. An unexpanded reference
		// is expanded on the output side and the new element is returned. An expanded reference
		// yields its expanded element. In both reference cases the drop lands on the expanded
		// element rather than on the reference.
		if (DSQLMapModelUtils.isRefOrExpanded(targetMapElem)) {
			DSQLMapRefOrExpanded refOrExpanded = (DSQLMapRefOrExpanded) targetMapElem;
			if (!refOrExpanded.isExpanded()) {
				return getEditor().expand(targetMapElem, DSQLMap.Side.OUTPUT);
			} else {
				return refOrExpanded.getExpandedMapElemRef();
			}
		} else {
			return targetMapElem;
		}
	}

	protected void onDropPerformed(DSQLMapElem targetMapElem) {
		// The side is worked out from where the target element sits in the editor's map.
		TreeMapper.Side targetSide = DsqlMapEditorUtils.getTreeMapperSide(getEditor().getDsqlMap(), targetMapElem);
		dropPerformed(targetSide);
		// The target comes first in the selection and the document selection second; a null
		// document selection is left out, so the selection then holds only the target.
		List<Object> selectedElements = new ArrayList<>();
		selectedElements.add(targetMapElem);
		DocSelection docSelection = getDocSelection();
		if (docSelection != null) {
			selectedElements.add(docSelection);
		}
		getEditor().setSelection(new StructuredSelection(selectedElements));
	}

	/**
	 * Inform the tree mapper that a drop operation has been performed on the given {@code targetSide}, if its selection
	 * service is a {@link DefaultTreeMapperSelectionService}.
	 * 
	 * @param targetSide the drop target side
	 */
	protected void dropPerformed(TreeMapper.Side targetSide) {
		TreeMapperSelectionService selectionService = getEditor().getTreeMapper().getSelectionService();
		// Any other kind of selection service gets no notice of the drop.
		if (selectionService instanceof DefaultTreeMapperSelectionService) {
			((DefaultTreeMapperSelectionService) selectionService).dropPerformed(targetSide);
		}
	}
}
