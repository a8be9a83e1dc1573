/*
 * Describes a decimal map element: the shared base properties plus a precision, a scale and a
 * backing kind, each read from and written to JSON under its own key. The setters return the same
 * instance so calls can be chained. copyFrom and deepCopy carry all three values across along with
 * the base fields.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.dsql.map.model.utils.JSONReadUtils;
import org.talend.transform.dsql.map.model.utils.JSONWriteUtils;
import org.talend.transform.org.json.JSONObject;

public class DSQLMapDecimal extends DSQLMapElemBase<DSQLMapDecimal> implements DSQLMapNumericElem {

    private static final String KEY_SCALE = "scale";
    private static final String KEY_PRECISION = "precision";
    private static final String KEY_BACKING = "backing";
    
    /**
     * Used only when a loaded JSON object lacks the key. An element built from an id starts with
     * precision 0 and scale 0 instead.
     */
    private static final int DEFAULT_PRECISION = 18;
    private static final int DEFAULT_SCALE = 0;
    
	public enum Backing {
		FIXED,
		BYTES,
		STRING
	}

	private int _precision;
	private int _scale;
	private Backing _backing;

	DSQLMapDecimal(String id) {
        super(id);
        // Only the id constructor sets a backing here; precision and scale keep the int default of
        // 0.
        _backing = Backing.STRING;
	}

	DSQLMapDecimal(JSONObject json) {
        super(json);
        _precision = JSONReadUtils.loadInt(json, KEY_PRECISION, DEFAULT_PRECISION);
        _scale = JSONReadUtils.loadInt(json, KEY_SCALE, DEFAULT_SCALE);
        // The backing is stored by enum name. toJson writes Backing.toString(), which for this
        // enum is the constant's name, so valueOf reads it back on the next load.
        _backing = JSONReadUtils.loadEnum(json, KEY_BACKING, Backing::valueOf);
	}

    public int getPrecision() {
        return _precision;
    }

    public DSQLMapDecimal setPrecision(int precision) {
        _precision = precision;
        return this;
    }

    public int getScale() {
        return _scale;
    }

    public DSQLMapDecimal setScale(int scale) {
        _scale = scale;
        return this;
    }

    public Backing getBacking() {
        return _backing;
    }

    public DSQLMapDecimal setBacking(Backing backing) {
        _backing = backing;
        return this;
    }

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		// Appends to the base JSON, so an element serialized here can be rebuilt through the JSON
		// constructor with the same keys.
		JSONWriteUtils.putOpt(json, KEY_PRECISION, _precision);
		JSONWriteUtils.putOpt(json, KEY_SCALE, _scale);
		JSONWriteUtils.putOpt(json, KEY_BACKING, _backing == null ? null : _backing.toString());
		return json;
	}

	@Override
	public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
		// Asks the factory for a decimal element, then fills it from this one through copyFrom.
		return factory.mapDecimal().copyFrom(this);
	}

	@Override
	public DSQLMapDecimal copyFrom(DSQLMapDecimal src) {
		// Base properties are copied first, then the three decimal fields; the result is returned
		// through self() so it keeps the DSQLMapDecimal type.
		super.copyFrom(src);
		this.setBacking(src.getBacking());
		this.setPrecision(src.getPrecision());
		this.setScale(src.getScale());
		return self();
	}

	@Override
	public DSQLMapElemType getElemType() {
	    return DSQLMapElemType.DECIMAL;
	}

	@Override
	protected DSQLMapDecimal self() {
		return this;
	}
	
}
