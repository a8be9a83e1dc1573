/*
 * Models one map entry as a string key and an optional value of any element type, both parented to
 * the entry and stored under fixed JSON keys. The id constructor makes a fresh key named key and
 * leaves the value null, while the JSON constructor loads both through the factory. toJson nests
 * the key and value JSON, and deepCopy duplicates both children under the copy.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.dsql.map.model.utils.JSONWriteUtils;
import org.talend.transform.org.json.JSONObject;

public class DSQLMapMapEntry extends DSQLMapElemBase<DSQLMapMapEntry> {

    public static final String ENTRY_NAME = "entry";

    public static final String KEY_KEY = "key";

    public static final String KEY_VALUE = "value";

    /**
     * Has no public setter. It is set in the constructors and replaced only inside deepCopy.
     */
    private DSQLMapString _key;

    private DSQLMapElem _value;

    DSQLMapMapEntry(String id, DSQLMapElemFactory factory) {
        super(id);
        setName(ENTRY_NAME);
        _key = factory.mapString().setName(KEY_KEY);
        _key.setParent(this);
    }

    /**
     * JSON must contain a "key" object, or getJSONObject throws. The "value" object may be absent.
     * The key must load as a string element.
     */
    DSQLMapMapEntry(JSONObject json, DSQLMapElemFactory factory) {
        super(json);
        setName(ENTRY_NAME);
        _key = (DSQLMapString) factory.from(json.getJSONObject(KEY_KEY));
        _key.setParent(this);
        JSONObject valueJson = json.optJSONObject(KEY_VALUE);
        _value = valueJson == null ? null : factory.from(valueJson);
        if (_value != null) {
            _value.setParent(this);
        }
    }

    public DSQLMapString getKey() {
        return _key;
    }

    public DSQLMapElem getValue() {
        return _value;
    }

    public DSQLMapMapEntry setValue(DSQLMapElem value) {
        _value = value;
        // Only a non-null value is re-parented. Passing null clears the value and leaves the
        // previous value's parent link untouched.
        if (_value != null) {
            _value.setParent(this);
        }
        return this;
    }

    @Override
    protected DSQLMapMapEntry self() {
        return this;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        JSONWriteUtils.putOpt(json, KEY_KEY, _key.toJson());
        JSONWriteUtils.putOpt(json, KEY_VALUE, _value == null ? null : _value.toJson());
        return json;
    }

    @Override
    public DSQLMapElemType getElemType() {
        return DSQLMapElemType.MAP_ENTRY;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        // The key and the value are deep-copied here. setValue re-parents the copied value to the
        // new entry.
        DSQLMapMapEntry copy = factory.mapMapEntry().copyFrom(this);
        copy._key = (DSQLMapString) getKey().deepCopy(factory);
        // The key has no setter, so the parent link that setValue gives the value is made here by
        // hand.
        copy._key.setParent(copy);
        if (getValue() != null) {
            copy.setValue(getValue().deepCopy(factory));
        }
        return copy;
    }

}
