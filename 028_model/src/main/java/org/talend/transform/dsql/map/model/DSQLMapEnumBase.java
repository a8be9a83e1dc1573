/*
 * Holds the values of an enumeration element, either inline as a list of typed symbols with
 * optional descriptions, or as a reference id to another enum. The JSON constructor and toJson
 * each pick one form: a stored refId stops symbols from being read, and a non-null symbol list
 * stops refId from being written. Subclasses fix the symbol type S and pass a converter for raw
 * JSON values. copyFrom makes a copy refer to its source by id rather than duplicating the
 * symbols.
 */
package org.talend.transform.dsql.map.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.talend.transform.dsql.map.model.utils.JSONReadUtils;
import org.talend.transform.dsql.map.model.utils.JSONWriteUtils;
import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONObject;

public abstract class DSQLMapEnumBase<T extends DSQLMapEnumBase<T, S>, S> extends DSQLMapElemBase<T>
        implements DSQLMapEnum {

    public static final String KEY_SYMBOLS = "symbols";

    public static final String KEY_DESCRIPTIONS = "descriptions";

    private static final String KEY_REFID = "refId";

    /**
     * Null until the first addSymbol or setSymbols. clearSymbols empties the list but keeps it
     * non-null, so toJson still writes an empty symbols array instead of the refId.
     */
    private List<S> _symbols;
    private List<String> _descriptions;
    private String _refId;

    DSQLMapEnumBase(String id) {
        super(id);
    }

    DSQLMapEnumBase(JSONObject json, Function<Object, S> f) {
        super(json);
        _refId = JSONReadUtils.loadString(json, KEY_REFID);
        // Symbols and descriptions are read only when no refId is stored. With a refId present,
        // the symbols key is never looked up.
        if (_refId == null) {
            JSONArray symbolsArray = json.getJSONArray(KEY_SYMBOLS);
            // Each JSON value goes through the subclass converter, so a value of the wrong type
            // fails there, for example a cast to Boolean applied to a string.
            symbolsArray.forEach(o -> addSymbol(f.apply(o)));
            if (json.has(KEY_DESCRIPTIONS)) {
                _descriptions = new ArrayList<>();
                JSONArray descArray = json.getJSONArray(KEY_DESCRIPTIONS);
                descArray.forEach(d -> _descriptions.add(d.toString()));
            }
        }
    }

    @Override
    public boolean hasSymbols() {
        return _symbols != null && !_symbols.isEmpty();
    }

    public List<S> getSymbols() {
        return _symbols;
    }

    public T addSymbol(S s) {
        if (_symbols == null) {
            _symbols = new ArrayList<>();
        }
        _symbols.add(s);
        return self();
    }

    public void clearSymbols()
    {
        if (_symbols != null) {
            _symbols.clear();
        }
    }

    public T setSymbols(List<S> list) {
        if (_symbols == null) {
            _symbols = new ArrayList<>();
        } else {
            _symbols.clear();
        }
        // Elements are copied into this object's own list, so later changes to the argument list
        // do not show here.
        _symbols.addAll(list);
        return self();
    }

    @Override
    public boolean hasDescriptions() {
        return _descriptions != null && !_descriptions.isEmpty();
    }

    public List<String> getDescriptions() {
        return _descriptions;
    }

    @Override
    public String getSymbolDescription(int index) {
        // Gives null when there are no descriptions or the index is at or past the end, for
        // example three descriptions and index 5. A negative index is not guarded, so
        // ArrayList.get throws.
        return _descriptions != null && index < _descriptions.size() ? _descriptions.get(index)
                : null;
    }

    public T addDescription(String description) {
        if (_descriptions == null) {
            _descriptions = new ArrayList<>();
        }
        _descriptions.add(description);
        return self();
    }

    public T setDescriptions(List<String> descriptions) {
        if (_descriptions == null) {
            _descriptions = new ArrayList<>();
        }
        _descriptions.clear();
        _descriptions.addAll(descriptions);
        return self();
    }

    public String getRefId() {
        return _refId;
    }

    public T setRefId(String refId) {
        _refId = refId;
        return self();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        JSONWriteUtils.putOpt(json, "symbolType", getSymbolType().toString());
        if (_symbols != null) {
            JSONArray symbolsArray = new JSONArray();
            _symbols.forEach(s -> symbolsArray.put(s));
            JSONWriteUtils.putOpt(json, KEY_SYMBOLS, symbolsArray);
            if (hasDescriptions()) {
                JSONArray descArray = new JSONArray();
                _descriptions.forEach(d -> descArray.put(d));
                JSONWriteUtils.putOpt(json, KEY_DESCRIPTIONS, descArray);
            }
        } else if (_refId != null) {
            JSONWriteUtils.putOpt(json, KEY_REFID, _refId);
        }
        return json;
    }

    @Override
    public DSQLMapElemType getElemType() {
        return DSQLMapElemType.ENUM;
    }

    @Override
    public T copyFrom(T src) {
        super.copyFrom(src);
        // Symbols are not copied. A source with id e1 and symbols [a, b] yields a copy with refId
        // e1. A source without symbols passes on its own refId, which may be null.
        if (src.hasSymbols()) {
            setRefId(src.getId());
        } else {
            setRefId(src.getRefId());
        }
        return self();
    }

}
