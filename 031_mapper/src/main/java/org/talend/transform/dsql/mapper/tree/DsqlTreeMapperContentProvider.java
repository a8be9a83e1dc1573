/*
 * Connects the DSQL mapping model to the generic tree mapper. The input must be a DSQLMap and is
 * passed unchanged to both sides. Mapping queries go to the services' DsqlMapping, with elements
 * cast to DSQLMapElem, and each mapping element exposes its left or right end according to the
 * side.
 */
package org.talend.transform.dsql.mapper.tree;

import java.util.Collections;
import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.mapping.DsqlMappingElement;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.Messages;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapperContentProvider;

public class DsqlTreeMapperContentProvider implements TreeMapperContentProvider {

	private DsqlMapperServices dsqlMapperServices;

	public DsqlTreeMapperContentProvider(DsqlMapperServices dsqlMapperServices) {
		this.dsqlMapperServices = dsqlMapperServices;
	}

	@Override
	public Object getTreeInput(Object mapperInput, TreeMapper.Side side) {
		if (!(mapperInput instanceof DSQLMap)) {
			// Any other input is rejected with a localized message instead of being passed to the
			// trees.
			throw new IllegalArgumentException(Messages.getMessage("DsqlTreeMapper.invalidInput"));
		}
		return mapperInput;
	}

	@Override
	public List<Object> getMappingElements(Object element) {
		List<DsqlMappingElement> mappingElements = dsqlMapperServices.getDsqlMapping().getMappingElements((DSQLMapElem) element);
		// A null result becomes an empty list; otherwise callers get a read-only view of the
		// mapping's list.
		return mappingElements != null ? Collections.unmodifiableList(mappingElements): Collections.emptyList();
	}

	@Override
	public boolean isMapped(Object element) {
		return dsqlMapperServices.getDsqlMapping().isMapped((DSQLMapElem) element);
	}

	@Override
	public Object getMappedElement(Object mappingElement, TreeMapper.Side side) {
		DsqlMappingElement dsqlMappingElem = (DsqlMappingElement) mappingElement;
		return side.isLeft() ? dsqlMappingElem.getLeftMappedElement() : dsqlMappingElem.getRightMappedElement();
	}

	@Override
	public Object getVirtualMappingElement(Object leftElement, Object rightElement) {
		// Both ends must be map elements; the pair is returned as a new DsqlMappingElement.
		if (!(leftElement instanceof DSQLMapElem) || !(rightElement instanceof DSQLMapElem)) {
			throw new IllegalArgumentException(Messages.getMessage("DsqlTreeMapper.invalidMappedElements"));
		}
		return new DsqlMappingElement((DSQLMapElem)leftElement, (DSQLMapElem)rightElement);
	}

	@Override
	public void dispose() {
	}
}
