/*
 * Pairs a schema Representation with an optional configuration string and converts it to and from
 * a JSON object with the keys name and repConfig. The name is required when reading, while
 * repConfig may be absent and is then null. Equality and hashing use the representation alone.
 */
package org.talend.transform.dsql.map.model;

import java.util.Objects;

import org.talend.transform.org.json.JSONObject;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

public class DSQLMapElemRepresentation {

    private static final String KEY_REP_CONFIG = "repConfig"; //$NON-NLS-1$

    private static final String KEY_NAME = "name"; //$NON-NLS-1$

    private final Representation _rep;

    private final String _repConfig;

    public DSQLMapElemRepresentation(JSONObject jo) {
        // Representation.valueOf throws IllegalArgumentException for a name that does not match a
        // constant.
        _rep = Representation.valueOf(jo.getString(KEY_NAME));
        _repConfig = jo.has(KEY_REP_CONFIG) ? jo.getString(KEY_REP_CONFIG) : null;
    }

    public DSQLMapElemRepresentation(Representation rep, String repConfig) {
        _rep = rep;
        _repConfig = repConfig;
    }

    public JSONObject getJSONObject() {
        JSONObject jo = new JSONObject();
        jo.putOpt(KEY_NAME, getRep().name());
        // putOpt skips a null value, so a missing config is left out and reads back as null.
        jo.putOpt(KEY_REP_CONFIG, getRepConfig());
        return jo;
    }

    public Representation getRep() {
        return _rep;
    }

    public String getRepConfig() {
        return _repConfig;
    }

    @Override
    public int hashCode() {
        // The config is ignored, so two instances differing only in repConfig are equal and hash
        // alike.
        return Objects.hash(_rep);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DSQLMapElemRepresentation other = (DSQLMapElemRepresentation) obj;
        return _rep == other._rep;
    }

}
