/*
 * Holds the state shared by every map element: names, representations, flags, default value,
 * repProps and the unrolled-or-split markers. It can be built from an id or from a JSON object,
 * and toJson writes the same keys back. Setters return the subclass type through self(), so a
 * chain such as setName(..).setNullable(..) keeps the concrete type. copyFrom and
 * copyCoreProperties fill one element from another, and equality and hashing rest only on the id
 * and the concrete class.
 */
package org.talend.transform.dsql.map.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.talend.transform.dsql.map.model.utils.JSONReadUtils;
import org.talend.transform.dsql.map.model.utils.JSONWriteUtils;
import org.talend.transform.org.json.JSONObject;

/**
 * The self-referencing type parameter lets the setters here return T instead of the base type, so
 * subclasses need not override them to keep chaining.
 */
public abstract class DSQLMapElemBase<T extends DSQLMapElemBase<T>> implements DSQLMapElem {

	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_ORIGINAL_NAME = "originalName";
	private static final String KEY_EXTERNAL_NAME = "externalName";
	
	private static final String KEY_REPRESENTATION = "representation";
	private static final String KEY_MANDATORY = "mandatory";
	private static final String KEY_NULLABLE = "nullable";
	private static final String KEY_INVISIBLE = "invisible";
	private static final String KEY_SEQUENCE_ID = "sequenceId";
	private static final String KEY_DELETED = "deleted";
	private static final String KEY_DSQL_FRAGMENT = "dsqlFragment";
	private static final String KEY_REP_PROPS = "repProps";
	private static final String KEY_ALT_REP_PROPS = "alternativeRepresentations";
	
	private static final String KEY_DEFAULT_VAL = "defaultVal";
	
	private static final String KEY_UNROLLED_OR_SPLIT = "unrolledOrSplit";
	private static final String KEY_EXPANDED_FROM_ID = "expandedFromId";

    private String _id;
    /**
     * Neither read from JSON nor written by toJson; a loaded element has no parent until setParent
     * is called, and getEffectiveRepresentation stops climbing at it.
     */
    private DSQLMapElem _parent;
	private String _name;
	private String _originalName;
	private String _externalName;
	private String _description;
	private DSQLMapElemRepresentation _representation;
	/**
	 * Stored by reference: setAlternativeRepresentations and copyFrom keep the caller's list
	 * rather than copying it.
	 */
	private List<DSQLMapElemRepresentation> _altRepresentations;
	private boolean _mandatory;
	private boolean _nullable;
	private boolean _invisible;
	private String _sequenceId;
	private boolean _deleted;

	private Object _defaultVal;

	/**
	 * Paired with _unrolledOrSplit. The DSQLMapElem defaults setUnrolledFromElem and
	 * setSplitFromElem set both fields, and getUnrolledFromElem returns this array only while the
	 * marker says UNROLLED. The reference is not serialized, so only the marker survives a JSON
	 * round trip.
	 */
	private DSQLMapArray _unrolledOrSplitFromElem;
	private UnrolledOrSplit _unrolledOrSplit;
	private String _expandedFromId;
	
	private String _dsqlFragment;
	
    /**
     * May stay null until setRepProp stores a first non-null value; every reader here checks for
     * null.
     */
    private Map<String,Object> _repProps;
	
	public DSQLMapElemBase(String id) {
		_id = id;
	}

	/**
	 * Reads every field except the parent and the unrolled-or-split source array, which are object
	 * references rather than JSON data.
	 */
	public DSQLMapElemBase(JSONObject json) {
		_id = JSONReadUtils.loadString(json, KEY_ID);

		_name = JSONReadUtils.loadString(json, KEY_NAME);
		_originalName = JSONReadUtils.loadString(json, KEY_ORIGINAL_NAME);
		_externalName = JSONReadUtils.loadString(json, KEY_EXTERNAL_NAME);
        _description = JSONReadUtils.loadString(json, KEY_DESCRIPTION);

        _representation = JSONReadUtils.loadObject(json, KEY_REPRESENTATION, DSQLMapElemRepresentation::new);
        _altRepresentations = JSONReadUtils.loadObjects(json, KEY_ALT_REP_PROPS, DSQLMapElemRepresentation::new);

        _mandatory = JSONReadUtils.loadBoolean(json, KEY_MANDATORY);
        _nullable = JSONReadUtils.loadBoolean(json, KEY_NULLABLE);
        _invisible = JSONReadUtils.loadBoolean(json, KEY_INVISIBLE);
        _sequenceId = JSONReadUtils.loadString(json, KEY_SEQUENCE_ID);
        _deleted = JSONReadUtils.loadBoolean(json, KEY_DELETED);
        
        _defaultVal = JSONReadUtils.loadObject(json, KEY_DEFAULT_VAL);
        
        _dsqlFragment = JSONReadUtils.loadString(json, KEY_DSQL_FRAGMENT);
        
        _repProps = JSONReadUtils.loadProperties(json, KEY_REP_PROPS);
        
        String unrolledOrSplitValue = JSONReadUtils.loadString(json, KEY_UNROLLED_OR_SPLIT);
        // valueOf throws IllegalArgumentException for any text that is not exactly UNROLLED or
        // SPLIT; a missing key leaves the marker null.
        _unrolledOrSplit = unrolledOrSplitValue != null ? 
                UnrolledOrSplit.valueOf(unrolledOrSplitValue) : null;
        _expandedFromId = JSONReadUtils.loadString(json, KEY_EXPANDED_FROM_ID);
	}

    @Override
	public String getId() {
		return _id;
	}

	/**
	 * Protected, so only subclasses and this package can change the id that equals and hashCode
	 * depend on.
	 */
	protected T setId(String id) {
		_id = id;
		return self();
	}
	
	@Override
	public void setParent(DSQLMapElem parent) {
		_parent = parent;
	}
	
	@Override
	public String getName() {
		return _name;
	}

	public T setName(String name) {
		_name = name;
		return self();
	}
	
	@Override
	public String getOriginalName() {
		return _originalName;
	}

	public T setOriginalName(String originalName) {
		_originalName = originalName;
		return self();
	}

	@Override
	public String getExternalName() {
		return _externalName;
	}

	public T setExternalName(String externalName) {
		_externalName = externalName;
		return self();
	}

	@Override
	public String getDescription() {
		return _description;
	}
	
	public T setDescription(String description) {
		_description = description;
		return self();
	}

	@Override
	public DSQLMapElemRepresentation getRepresentation() {
		return _representation;
	}

	public T setRepresentation(DSQLMapElemRepresentation representation) {
		_representation = representation;
		return self();
	}

	@Override
	public List<DSQLMapElemRepresentation> getAlternativeRepresentations() {
		return _altRepresentations;
	}

	public T setAlternativeRepresentations(List<DSQLMapElemRepresentation> altRepresentations) {
		_altRepresentations = altRepresentations;
		return self();
	}

	@Override
	public boolean isMandatory() {
		return _mandatory;
	}

	public T setMandatory(boolean mandatory) {
		_mandatory = mandatory;
		return self();
	}

	@Override
	public boolean isNullable() {
		return _nullable;
	}

	public T setNullable(boolean nullable) {
		_nullable = nullable;
		return self();
	}
	
	@Override
	public boolean isInvisible() {
		return _invisible;
	}

	public T setInvisible(boolean invisible) {
		_invisible = invisible;
		return self();
	}

    @Override
    public String getSequenceId() {
        return _sequenceId;
    }

    public T setSequenceId(String sequenceId) {
        _sequenceId = sequenceId;
        return self();
    }

	@Override
	public boolean isDeleted() {
		return _deleted;
	}

	public T setDeleted(boolean deleted) {
		_deleted = deleted;
		return self();
	}

    @Override
	public Object getDefaultVal() {
		return _defaultVal;
	}
	
	public T setDefaultVal(Object defaultVal) {
		_defaultVal = defaultVal;
		return self();
	}
	
	@Override
	public DSQLMapElem getParent() {
		return _parent;
	}

	@Override
	public DSQLMapElemRepresentation getEffectiveRepresentation() {
		// Walks up the parent chain one level per call. For example, a field and its parent with
		// no representation under a root holding R both resolve to R. A chain with none at all
		// ends in null at the root.
		if (_representation == null) {
			if (_parent == null) {
				return null;
			}
			return _parent.getEffectiveRepresentation();
		}
		return _representation;
	}
	
	@Override
	public boolean hasDsqlFragment() {
	    // Whitespace counts as empty, so a fragment of "  " gives false even though
	    // getDsqlFragment returns it.
	    if (_dsqlFragment == null || _dsqlFragment.trim().isEmpty()) {
	        return false;
	    }
	    return true;
	}
	
	@Override
	public String getDsqlFragment() {
	    return _dsqlFragment;
	}
	
	public T setDsqlFragment(String dsqlFragment) {
	    _dsqlFragment = dsqlFragment;
	    return self();
	}

    public void setUnrolledOrSplitFromElem(DSQLMapArray unrolledOrSplitFromElem) {
        _unrolledOrSplitFromElem = unrolledOrSplitFromElem;
	}

	public DSQLMapArray getUnrolledOrSplitFromElem() {
		return _unrolledOrSplitFromElem;
	}
	
	@Override
	public UnrolledOrSplit getUnrolledOrSplit() {
	    return _unrolledOrSplit;
	}
	
	@Override
	public void setUnrolledOrSplit(UnrolledOrSplit unrolledOrSplit) {
	    _unrolledOrSplit = unrolledOrSplit;
	}

	@Override
	public String getExpandedFromId() {
		return _expandedFromId;
	}

	public void setExpandedFromId(String id) {
		_expandedFromId = id;
	}

    @Override
    public Object getRepProp(String key) {
        // Returns null both for an absent key and for an element with no property map yet.
        return _repProps == null ? null : _repProps.get(key);
    }

    @Override
    public Map<String, Object> getRepProps() {
        return _repProps;
    }
    
    public void clearRepProps() {
        // Leaves the empty map in place, so getRepProps afterwards returns an empty map, not null.
        if (_repProps != null) {
            _repProps.clear();
        }
    }

    public T setRepProp(String key, Object value) {
        // A null value removes the key instead of storing null, so values put through here are
        // never null. The map is created lazily on the first non-null put.
        if (value == null) {
            if (_repProps != null) {
                _repProps.remove(key);
            }
        } else {
            if (_repProps == null) {
                _repProps = new HashMap<>();
            }
            _repProps.put(key, value);
        }
        return self();
    }

	@Override
	public abstract DSQLMapElemType getElemType();
	
	/**
	 * This method is used internally to get {@code this} 
	 * with the correct generic type after the setters. 
	 * @return {@code this} with the correct generic type after the setters
	 */
	protected abstract T self();

	/**
	 * Given an input list of columns, add unrolled or split columns when they are arrays. 
	 * Non arrays are added as-is. 
	 * 
	 * @param elements a list of map elements to process
	 * @return output list of map elements
	 */
	protected List<DSQLMapElem> appendUnrolledOrSplitElements(List<DSQLMapElem> elements) {
        List<DSQLMapElem> result = new ArrayList<>();
		for (DSQLMapElem elem : elements) {
			// Each array is replaced by the list from its getUnrolledOrSplits, and the array
			// itself is not added. For [a, arr, b], where arr yields [x, y], the result is [a, x,
			// y, b]. An array yielding an empty list simply drops out.
			if (elem.getElemType() == DSQLMapElemType.ARRAY) {
				result.addAll(((DSQLMapArray) elem).getUnrolledOrSplits());
			} else {
				result.add(elem);
			}
		}
		return result;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JSONWriteUtils.putOpt(json, KEY_ID, _id);
		// The element type writes its own key, which lets a reader tell which subclass to build
		// from the JSON.
		this.getElemType().putOpt(json);
		JSONWriteUtils.putOpt(json, KEY_NAME, _name);
		JSONWriteUtils.putOpt(json, KEY_ORIGINAL_NAME, _originalName);
		JSONWriteUtils.putOpt(json, KEY_EXTERNAL_NAME, _externalName);
		JSONWriteUtils.putOpt(json, KEY_DESCRIPTION, _description);
		JSONWriteUtils.putOpt(json, KEY_REPRESENTATION, _representation == null ? null : _representation.getJSONObject());
		JSONWriteUtils.putOpt(json, KEY_ALT_REP_PROPS, _altRepresentations == null ? 
		        null : JSONWriteUtils.writeObjects(_altRepresentations, o -> o.getJSONObject()));
		JSONWriteUtils.putOpt(json, KEY_MANDATORY, _mandatory);
		JSONWriteUtils.putOpt(json, KEY_NULLABLE, _nullable);
		JSONWriteUtils.putOpt(json, KEY_INVISIBLE, _invisible);
		JSONWriteUtils.putOpt(json, KEY_SEQUENCE_ID, _sequenceId);
		JSONWriteUtils.putOpt(json, KEY_DELETED, _deleted);
		
		JSONWriteUtils.putOpt(json, KEY_DSQL_FRAGMENT, _dsqlFragment);
		JSONWriteUtils.putOpt(json, KEY_REP_PROPS, _repProps);
		
		JSONWriteUtils.putOpt(json, KEY_DEFAULT_VAL, _defaultVal);
		
        // Written by enum name, matching the valueOf call in the JSON constructor; the source
        // array reference is not written.
        String unrolledOrSplitValue = _unrolledOrSplit != null ? _unrolledOrSplit.name() : null;
		JSONWriteUtils.putOpt(json, KEY_UNROLLED_OR_SPLIT, unrolledOrSplitValue);
		JSONWriteUtils.putOpt(json, KEY_EXPANDED_FROM_ID, _expandedFromId);
		return json;
	}

	/**
	 * Copies the properties of the given element into this one. 
	 * 
	 * @param src the element to copy from
	 * @return {@code this}
	 */
    public T copyFrom(T src) {
        // Core properties come first; the fields below are then taken from src as well, even when
        // null. The id, parent, DSQL fragment, expandedFromId and source array are not copied.
        copyCoreProperties(src);

        // override properties
        setRepresentation(src.getRepresentation());
        // The list reference is shared with src, so later changes to that list show through both
        // elements.
        setAlternativeRepresentations(src.getAlternativeRepresentations());
        setDeleted(src.isDeleted());
        setUnrolledOrSplit(src.getUnrolledOrSplit());

        return self();
    }

	/**
	 * Accepts any DSQLMapElem, so core properties can be taken from an element of another type.
	 */
	public T copyCoreProperties(DSQLMapElem src) {
        setName(src.getName());
        setOriginalName(src.getOriginalName());
        setExternalName(src.getExternalName());
        setDescription(src.getDescription());
        setMandatory(src.isMandatory());
        setNullable(src.isNullable());
        setInvisible(src.isInvisible());

        setSequenceId(src.getSequenceId());
        setDefaultVal(src.getDefaultVal());

        if(src.getRepProps() != null) {
            // Merges rather than replaces: keys already on this element that src lacks are kept. A
            // null value in src's map removes that key here.
            src.getRepProps().forEach((k, v) -> setRepProp(k, v));
        }

        return self();
	}

	@Override
	public int hashCode() {
		// Only the id is hashed, which keeps this consistent with equals.
		return Objects.hash(_id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison: a decimal and a double with the same id are not equal, while two
		// decimals with the same id are equal whatever their other fields hold.
		if (getClass() != obj.getClass()) {
			return false;
		}
		DSQLMapElem other = (DSQLMapElem) obj;
		return Objects.equals(_id, other.getId());
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append(KEY_ID).append("=").append(_id);
		builder.append(", ").append("elemType").append("=").append(this.getElemType());
		// The name is left out when null, so an unnamed element prints only its id and element
		// type.
		if (_name != null) {
			builder.append(", ").append(KEY_NAME).append("=").append(_name);
		}
		builder.append("]");
		return builder.toString();
	}
	
}
