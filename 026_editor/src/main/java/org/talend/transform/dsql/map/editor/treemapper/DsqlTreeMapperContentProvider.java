/*
 * Adapts the editor's DSQL mapping to the generic tree mapper. Both sides take the same DSQLMap as
 * tree input. Mapping queries on a tree element are forwarded to the mapping returned by
 * editor.getDsqlMapping(), whose DsqlMappingElement pairs each hold a left and a right map
 * element. Nothing is kept besides the editor reference.
 */
package org.talend.transform.dsql.map.editor.treemapper;

import java.util.Collections;
import java.util.List;

import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.mapping.DsqlMappingElement;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapperContentProvider;

/**
 * Content provider for the DSQL tree mapper
 */
public class DsqlTreeMapperContentProvider implements TreeMapperContentProvider {

	private DsqlMapEditorApi editor;

	public DsqlTreeMapperContentProvider(DsqlMapEditorApi editor) {
		this.editor = editor;
	}


	/**
	 * The side is ignored, so both trees receive the same DSQLMap object; any other input type is
	 * rejected with a translated message.
	 */
	public Object getTreeInput(Object mapperInput, TreeMapper.Side side) {
		if (!(mapperInput instanceof DSQLMap)) {
			throw new IllegalArgumentException(Messages.getMessage("DsqlTreeMapper.invalidInput")); //$NON-NLS-1$
		}
		return mapperInput;
	}

	public List<Object> getMappingElements(Object element) {
		// The element must be a DSQLMapElem or the cast throws. A null result from the mapping
		// becomes an empty list; otherwise the caller gets a read-only view, so it can't alter the
		// mapping's list through it.
		List<DsqlMappingElement> mappingElements = editor.getDsqlMapping().getMappingElements((DSQLMapElem)element);
		return mappingElements != null ? Collections.unmodifiableList(mappingElements) : Collections.<Object>emptyList();
	}

	public boolean isMapped(Object element) {
		return editor.getDsqlMapping().isMapped((DSQLMapElem)element);
	}

	public Object getMappedElement(Object mappingElement, TreeMapper.Side side) {
		DsqlMappingElement dsqlMappingElem = ((DsqlMappingElement)mappingElement);
		// Picks the end of the pair that lies on the requested side.
		return side.isLeft() ? dsqlMappingElem.getLeftMappedElement() : dsqlMappingElem.getRightMappedElement();
	}

	public Object getVirtualMappingElement(Object leftElement, Object rightElement) {
		if (leftElement instanceof DSQLMapElem && rightElement instanceof DSQLMapElem) {
			// Builds a fresh pair from the two elements on each call; both must be map elements.
			return new DsqlMappingElement((DSQLMapElem)leftElement, (DSQLMapElem)rightElement);
		}
		throw new IllegalArgumentException(Messages.getMessage("DsqlTreeMapper.invalidMappedElements")); //$NON-NLS-1$
	}

	public void dispose() {
		// nothing to do
	}

}
