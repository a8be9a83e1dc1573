/*
 * Models a map element as a single array named entry, whose item template is one key and value
 * entry. Both constructors create or load that array and make this map its parent. Key and value
 * access goes through that entry item. deepCopy either collapses to a reference when the map was
 * expanded from another id, or rebuilds the array item as a deep copy.
 */
package org.talend.transform.dsql.map.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.dsql.map.model.utils.JSONWriteUtils;
import org.talend.transform.org.json.JSONObject;

public class DSQLMapMap extends DSQLMapElemBase<DSQLMapMap> {

    public static final String KEY_ENTRIES = "entries";

    public static final String ENTRIES_NAME = "entry";

    private final DSQLMapArray _entries;

    DSQLMapMap(String id, DSQLMapElemFactory factory) {
        super(id);
        _entries = factory.mapArray().setItem(factory.mapMapEntry());
        _entries.setParent(this);
        _entries.setName(ENTRIES_NAME);
    }

    DSQLMapMap(JSONObject json, DSQLMapElemFactory factory) {
        super(json);
        // The entries JSON must load as an array element, or this cast throws ClassCastException.
        _entries = (DSQLMapArray) factory.from(json.getJSONObject(KEY_ENTRIES));
        _entries.setParent(this);
        _entries.setName(ENTRIES_NAME);
    }

    public DSQLMapArray getEntries() {
        return _entries;
    }

    public List<DSQLMapElem> getEntriesWithUnrolledSplits() {
        // Returns a new list, so callers can change it without altering the array's own lists.
        List<DSQLMapElem> result = new ArrayList<>();
        result.addAll(_entries.getUnrolledOrSplits());
        return result;
    }

    public DSQLMapMapEntry getEntry() {
        return (DSQLMapMapEntry) _entries.getItem();
    }

    public DSQLMapElem getKey() {
        return getEntry().getKey();
    }

    public DSQLMapElem getValue() {
        return getEntry().getValue();
    }

    public DSQLMapMap setValue(DSQLMapElem value) {
        getEntry().setValue(value);
        return this;
    }

    @Override
    protected DSQLMapMap self() {
        return this;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        JSONWriteUtils.putOpt(json, KEY_ENTRIES, _entries == null ? null : _entries.toJson());
        return json;
    }

    @Override
    public DSQLMapElemType getElemType() {
        return DSQLMapElemType.MAP;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        if (getExpandedFromId() != null) {
            // An expanded map is copied as a reference element pointing at the id it came from,
            // with copyCoreProperties applied instead of a structural copy.
            return factory.mapRef().setRefId(getExpandedFromId()).copyCoreProperties(this);
        }
        DSQLMapMap copy = factory.mapMap().copyFrom(this);
        // The entry, with its key and value, is deep-copied so the copy does not share or re-parent
        // the original nodes.
        copy.getEntries().setItem(getEntry().deepCopy(factory));
        return copy;
    }

}
