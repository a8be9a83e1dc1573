/*
 * Drag and drop settings for the DSQL fragment editor inside the mapper. The drop target is always
 * the mapper's current fragment element, and a reference element is swapped for its expanded
 * element before the drop. After the drop, the tree mapper's selection service is told the side of
 * the target, and the mapper selection becomes the target plus any document selection.
 */
package org.talend.transform.dsql.mapper.dnd;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.dsql.editor.common.dnd.DsqlEditorDnDConfig;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRefOrExpanded;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.DsqlMapperUtils;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.selection.DefaultTreeMapperSelectionService;
import org.talend.transform.treemapper.selection.TreeMapperSelectionService;

public class DsqlFragmentEditorDnDConfig extends DsqlEditorDnDConfig {

	public DsqlFragmentEditorDnDConfig(DsqlMapperServices editor) {
		super(editor);
	}

	protected DsqlMapperServices getMapperServices() {
		return (DsqlMapperServices) getDsqlMapServices();
	}

	@Override
	protected DSQLMapElem getTargetMapElement() {
		return getMapperServices().getCurrentFragmentMapElem();
	}

	@Override
	protected DSQLMapElem prepareTargetMapElemBeforeDrop(DSQLMapElem targetMapElem) {
		return expandTargetElemIfNeeded(targetMapElem);
	}

	protected DSQLMapElem expandTargetElemIfNeeded(DSQLMapElem targetMapElem) {
		// A reference element that is not yet expanded is expanded on the output side, and the
		// resulting element becomes the drop target. An already expanded one resolves to its
		// expanded element, and any other element is returned as it is.
		if (DSQLMapModelUtils.isRefOrExpanded(targetMapElem)) {
			DSQLMapRefOrExpanded refOrExpanded = (DSQLMapRefOrExpanded) targetMapElem;
			if (!refOrExpanded.isExpanded()) {
				return getMapperServices().expand(targetMapElem, DSQLMap.Side.OUTPUT);
			} else {
				return refOrExpanded.getExpandedMapElemRef();
			}
		}
		return targetMapElem;
	}

	@Override
	protected void onDropPerformed(DSQLMapElem targetMapElem) {
		// The selection service learns the target's side before the mapper selection changes.
		TreeMapper.Side targetSide = DsqlMapperUtils.getTreeMapperSide(getMapperServices().getDsqlMap(), targetMapElem);
		dropPerformed(targetSide);
		List<Object> selectedElements = new ArrayList<>();
		// The target always comes first in the new selection; the document selection is added only
		// when one exists.
		selectedElements.add(targetMapElem);
		// Doc selection
		DocSelection docSelection = getDocSelection();
		if (docSelection != null) {
			selectedElements.add(docSelection);
		}
		getMapperServices().setSelection(new StructuredSelection(selectedElements));
	}

	protected void dropPerformed(TreeMapper.Side side) {
		TreeMapperSelectionService selectionService = getMapperServices().getTreeMapper().getSelectionService();
		// Selection services of any other type are not notified.
		if (selectionService instanceof DefaultTreeMapperSelectionService) {
			((DefaultTreeMapperSelectionService) selectionService).dropPerformed(side);
		}
	}
}
