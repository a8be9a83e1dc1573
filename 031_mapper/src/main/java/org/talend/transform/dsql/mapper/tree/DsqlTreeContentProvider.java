/*
 * Supplies children and parents for one side of the DSQL map tree and shows reference elements as
 * wrappers that are expanded lazily. getMapElementRef creates and caches one wrapper per
 * reference. expand resolves a wrapper and records its expanded element, so adapt and getParent
 * can swap that element back for the wrapper. With auto-expand on, getChildren expands a wrapper
 * the first time its children are requested, while getDsqlChildren and hasChildren only read the
 * current state.
 */
package org.talend.transform.dsql.mapper.tree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.Viewer;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapMapEntry;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.model.DsqlMapElementRef;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.DsqlMapperUtils;
import org.talend.transform.treemapper.TreeMapper;

public class DsqlTreeContentProvider implements IDsqlTreeContentProvider {

	private static final Object[] NO_ELEMENTS = new Object[0];

	private DsqlMapperServices mapperServices;

	private TreeMapper.Side side;

	private boolean autoExpand;

	/**
	 * Holds one wrapper per reference element, so repeated lookups hand the viewer the same
	 * object.
	 */
	private Map<DSQLMapRef, DsqlMapElementRef> mapElemRefs;

	/**
	 * Maps each element produced by expanding a wrapper back to that wrapper; only expand fills
	 * it.
	 */
	private Map<DSQLMapElem, DsqlMapElementRef> expandedMapElemRefs;

	public DsqlTreeContentProvider(DsqlMapperServices mapperServices, TreeMapper.Side side, boolean autoExpand) {
		this.mapperServices = mapperServices;
		this.side = side;
		this.autoExpand = autoExpand;
		mapElemRefs = new HashMap<>();
		expandedMapElemRefs = new HashMap<>();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Wrappers and expansions belong to the old input, so both caches are emptied, along with
		// the enum-symbol store held by the services.
		mapElemRefs.clear();
		expandedMapElemRefs.clear();
		mapperServices.getDsqlEnumSymbols().clear();
	}

	@Override
	public boolean isAutoExpand() {
		return autoExpand;
	}

	@Override
	public void setAutoExpand(boolean autoExpand) {
		this.autoExpand = autoExpand;
	}

	@Override
	public void expand(DsqlMapElementRef mapElementRef) {
		// Expands with the map side that matches this tree's side; registering the result
		// afterwards lets adapt and getParent map the expanded element back to its wrapper.
		mapElementRef.expand(mapperServices, DsqlMapperUtils.getDsqlMapSide(side));
		DSQLMapElem expandedMapElemRef = mapElementRef.getExpandedMapElemRef();
		expandedMapElemRefs.put(expandedMapElemRef, mapElementRef);
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof DSQLMap) {
			DSQLMap map = (DSQLMap) inputElement;
			Object root = side.isLeft() ? map.getInputMapElem() : map.getOutputMapElem();
			return root != null ? new Object[] { root } : NO_ELEMENTS;
		}
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		Object[] children = getDsqlChildren(parentElement);
		if (isAutoExpand()) {
			DsqlMapElementRef mapElementRef = null;
			if (parentElement instanceof DsqlMapElementRef) {
				mapElementRef = (DsqlMapElementRef) parentElement;
			} else if (parentElement instanceof DSQLMapElem
					&& DsqlMapServicesUtils.isArrayOfMapElemRef((DSQLMapElem) parentElement)) {
				DSQLMapArray mapArray = (DSQLMapArray) parentElement;
				mapElementRef = getMapElementRef(mapArray.getItem());
			}
			// Expansion happens only once: an already expanded wrapper keeps the children computed
			// above. For an array whose item is a reference, the item's wrapper is expanded and
			// its expanded content becomes the array's children, replacing the earlier result.
			if (mapElementRef != null && !mapElementRef.isExpanded()) {
				expand(mapElementRef);
				return getDsqlChildren(mapElementRef.getExpandedMapElemRef());
			}

		}
		return children;
	}

	@Override
	public Object[] getDsqlChildren(Object parentElement) {
		if (parentElement instanceof DSQLMap) {
			return getElements(parentElement);
		}
		if (parentElement instanceof DsqlMapElementRef) {
			DsqlMapElementRef mapElementRef = (DsqlMapElementRef) parentElement;
			if (mapElementRef.isExpanded()) {
				return getDsqlChildren(mapElementRef.getExpandedMapElemRef());
			}
			// An unexpanded wrapper shows nothing here until expand is called, though hasChildren
			// still reports whether its target has children.
			return NO_ELEMENTS;
		}
		DSQLMapElem elem = (DSQLMapElem) parentElement;
		switch (elem.getElemType()) {
		case RECORD:
			DSQLMapRecord record = (DSQLMapRecord) elem;
			return adapt(record.getFieldsWithUnrolledSplits());
		case ARRAY:
			DSQLMapArray array = (DSQLMapArray) elem;
			DSQLMapElem arrayItem = array.getItem();
			// Arrays are flattened, so the array node shows its item's content rather than the
			// item itself. A nested array item lists the array's items with splits unrolled. A
			// reference item is swapped for its wrapper, which stays empty until expanded. Any
			// other non-primitive item shows its own children.
			if (!DsqlMapServicesUtils.isPrimitive(arrayItem, mapperServices.getDsqlMapIdResolver())) {
				if (arrayItem.getElemType() == DSQLMapElemType.ARRAY) {
					return adapt(array.getItemsWithUnrolledSplits());
				}
				if (arrayItem.getElemType() == DSQLMapElemType.REF) {
					Object adaptedArrayItem = adapt(arrayItem);
					return getDsqlChildren(adaptedArrayItem);
				}
				return getDsqlChildren(arrayItem);
			}
			// A primitive item yields children only when it is an enum, and then its symbols are
			// listed directly under the array.
			if (DSQLMapModelUtils.isEnum(arrayItem)) {
				return getSymbols((DSQLMapEnum) arrayItem);
			}
			return NO_ELEMENTS;
		case CHOICE:
			DSQLMapChoice choice = (DSQLMapChoice) elem;
			return adapt(choice.getAlternativesWithUnrolledSplits());
		case MAP:
			DSQLMapMap map = (DSQLMapMap) elem;
			return adapt(map.getEntriesWithUnrolledSplits());
		case MAP_ENTRY:
			DSQLMapMapEntry mapEntry = (DSQLMapMapEntry) elem;
			return adapt(new Object[] { mapEntry.getKey(), mapEntry.getValue() });
		case ENUM:
			return getSymbols((DSQLMapEnum) elem);
		default:
			return NO_ELEMENTS;
		}
	}

	private DSQLSymbolElem[] getSymbols(DSQLMapEnum mapEnum) {
		return mapperServices.getDsqlEnumSymbols().getSymbols(mapperServices.getDsqlMap().getFactory(), mapEnum);
	}

	protected Object[] adapt(Object[] elements) {
		Object[] result = new Object[elements.length];
		for (int i = 0; i < elements.length; i++) {
			result[i] = adapt(elements[i]);
		}
		return result;
	}

	protected DSQLMapElem[] adapt(List<DSQLMapElem> mapElems) {
		DSQLMapElem[] result = new DSQLMapElem[mapElems.size()];
		for (int i = 0; i < mapElems.size(); i++) {
			result[i] = adapt(mapElems.get(i));
		}
		return result;
	}

	protected Object adapt(Object elem) {
		if (elem instanceof DSQLMapElem) {
			return adapt((DSQLMapElem) elem);
		}
		return elem;
	}

	protected DSQLMapElem adapt(DSQLMapElem mapElem) {
		DsqlMapElementRef mapElementRef = getMapElementRef(mapElem);
		// A reference becomes its wrapper, created if needed, and an expanded element becomes the
		// wrapper that produced it. Any other element is returned unchanged.
		return mapElementRef == null ? mapElem : (DSQLMapElem) mapElementRef;
	}

	protected boolean isExpandedMapElem(DSQLMapElem mapElem) {
		if (expandedMapElemRefs.get(mapElem) != null) {
			return true;
		}
		return false;
	}

	@Override
	public DsqlMapElementRef getMapElementRef(DSQLMapElem mapElem) {
		DsqlMapElementRef mapElementRef = null;
		if (mapElem instanceof DSQLMapRef) {
			DSQLMapRef mapElemRef = (DSQLMapRef) mapElem;
			// The wrapper is created on the first request and cached, so a reference element
			// yields the same wrapper until the caches are cleared.
			mapElementRef = mapElemRefs.get(mapElemRef);
			if (mapElementRef == null) {
				mapElementRef = new DsqlMapElementRef(mapElemRef);
				mapElemRefs.put(mapElemRef, mapElementRef);
			}
		} else {
			// Non-reference elements never create a wrapper; only elements registered by expand
			// return one, and all others return null.
			mapElementRef = expandedMapElemRefs.get(mapElem);
		}
		return mapElementRef;
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof DSQLMap) {
			return null;
		}
		Object parent = null;
		if (element instanceof DsqlMapElementRef) {
			DsqlMapElementRef mapElementRef = (DsqlMapElementRef) element;
			parent = mapElementRef.getParent();
		} else if (element instanceof DSQLSymbolElem) {
			parent = ((DSQLSymbolElem) element).getEnum();
		} else { // element is a DSQLMapElem
			DSQLMapElem elem = (DSQLMapElem) element;
			parent = DSQLMapModelUtils.getParent(elem);
		}
		if (parent != null) {
			DSQLMapElem parentElem = (DSQLMapElem) parent;
			// A parent that is an expanded element is reported as the wrapper that produced it,
			// because the wrapper is the node the viewer was given.
			if (isExpandedMapElem(parentElem)) {
				parentElem = (DSQLMapElem) expandedMapElemRefs.get(parentElem);
			}
			DSQLMapElem grandParent = DSQLMapModelUtils.getParent(parentElem);
			// getDsqlChildren skips an array's item, so the item is skipped here too. Example: for
			// array A with record item R and field f, f's parent R has grandparent A, so A is
			// returned. A parent that is itself an array stays.
			if (grandParent != null && grandParent.getElemType() == DSQLMapElemType.ARRAY) {
				return parentElem.getElemType() == DSQLMapElemType.ARRAY ? parentElem : grandParent;
			} else {
				return parentElem;
			}
		}
		// Elements with no parent hang from the map, which is the viewer's input.
		return mapperServices.getDsqlMap();
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof DSQLMap) {
			Object[] elements = getElements(element);
			if (elements != null && elements.length > 0) {
				return true;
			}
			return false;
		}
		if (element instanceof DsqlMapElementRef) {
			DsqlMapElementRef mapElementRef = (DsqlMapElementRef) element;
			// An unexpanded wrapper is answered by resolving its reference id through the
			// services' resolver and asking about the target, so nothing is expanded just to draw
			// an expand arrow. An unknown id gives false.
			if (mapElementRef.isExpanded()) {
				return hasChildren(mapElementRef.getExpandedMapElemRef());
			} else {
				DSQLMapRef mapElemRef = mapElementRef.getMapElemRef();
				String refId = mapElemRef.getRefId();
				DSQLMapElem refMapElem = mapperServices.getDsqlMapIdResolver().get(refId);
				if (refMapElem != null && hasChildren(refMapElem)) {
					return true;
				}
				return false;
			}
		}
		DSQLMapElem elem = (DSQLMapElem) element;
		switch (elem.getElemType()) {
		case RECORD:
		case CHOICE:
		case MAP:
		case MAP_ENTRY:
			return true;
		case ARRAY:
			DSQLMapArray array = (DSQLMapArray) elem;
			DSQLMapElem arrayItem = array.getItem();
			if (DsqlMapServicesUtils.isPrimitive(arrayItem, mapperServices.getDsqlMapIdResolver())
					&& !DSQLMapModelUtils.isEnum(arrayItem)) {
				return false;
			}
			return true;
		case ENUM:
			return ((DSQLMapEnum) elem).hasSymbols();
		default:
			return false;
		}
	}

	@Override
	public void dispose() {
		mapElemRefs.clear();
		expandedMapElemRefs.clear();
	}

}
