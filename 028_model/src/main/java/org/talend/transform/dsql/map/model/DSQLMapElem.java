package org.talend.transform.dsql.map.model;

import java.util.List;
import java.util.Map;

import org.talend.transform.org.json.JSONObject;

/**
 * One node of a DSQL map tree. It has an id, naming, representation data and a link to the array
 * it may be unrolled or split from.
 */
public interface DSQLMapElem {

	/**
	 * An element holds a single marking, so it is never both unrolled and split.
	 */
	static enum UnrolledOrSplit {
		UNROLLED,
		SPLIT;
	}

	DSQLMapElemType getElemType();

	String getId();

	String getName();
	
	String getOriginalName();
	
	String getExternalName();
	
	String getDescription();
	
	DSQLMapElemRepresentation getRepresentation();

	/**
	 * Retrieves the effective representation for this element. 
	 * Find closest ancestor element with an explicit representation, or {@code null}. 
	 * <li> If this element has an explicit representation, use it. 
	 * <li> Otherwise, find parent element (recursively) with some representation, and use that representation. 
	 * <li> Returns {@code null} if no representation is found. 
	 * @return the representation of this field, or the first representation found in this element's parent
	 *         or {@code null}
	 */
	DSQLMapElemRepresentation getEffectiveRepresentation();
	
	List<DSQLMapElemRepresentation> getAlternativeRepresentations();
	
	boolean isMandatory();

	boolean isNullable();
	
	boolean isInvisible();
	
	String getSequenceId();

	boolean isDeleted();
	
	void setParent(DSQLMapElem parent);

	DSQLMapElem getParent();
	
	Object getDefaultVal();
	
	JSONObject toJson();
	
	DSQLMapElem deepCopy(DSQLMapElemFactory factory);
	
	Object getRepProp(String key);
	
	Map<String,Object> getRepProps();

	default boolean isUnrolled() {
	    if (getUnrolledOrSplit() == UnrolledOrSplit.UNROLLED) {
	        return true;
	    }
	    return false;
	}

	/**
	 * Returns the source array only while the element is marked UNROLLED. Under any other marking
	 * it returns null, even if a source array is stored.
	 */
	default DSQLMapArray getUnrolledFromElem() {
	    return isUnrolled() ? getUnrolledOrSplitFromElem() : null;
	}

	/**
	 * Sets the source array and the marking together. This replaces any earlier SPLIT marking.
	 */
	default void setUnrolledFromElem(DSQLMapArray baseElem) {
	    setUnrolledOrSplitFromElem(baseElem);
	    setUnrolledOrSplit(UnrolledOrSplit.UNROLLED);
	}

	default boolean isSplit() {
        if (getUnrolledOrSplit() == UnrolledOrSplit.SPLIT) {
            return true;
        }
        return false;
	}

	default DSQLMapArray getSplitFromElem() {
	    return isSplit() ? getUnrolledOrSplitFromElem() : null;
	}

	/**
	 * Sets the source array and the marking together. This replaces any earlier UNROLLED marking.
	 */
	default void setSplitFromElem(DSQLMapArray baseElem) {
	    setUnrolledOrSplitFromElem(baseElem);
	    setUnrolledOrSplit(UnrolledOrSplit.SPLIT);
	}

	default boolean isUnrolledOrSplit() {
	    if (this.isUnrolled() || this.isSplit()) {
	        return true;
	    }
	    return false;
	}

	DSQLMapArray getUnrolledOrSplitFromElem();

	void setUnrolledOrSplitFromElem(DSQLMapArray baseElem);

	void setUnrolledOrSplit(UnrolledOrSplit unrolledOrSplit);

	UnrolledOrSplit getUnrolledOrSplit();

	String getExpandedFromId();
	
	boolean hasDsqlFragment();
	
	String getDsqlFragment();
	
}
