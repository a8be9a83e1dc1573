/*
 * Holds the keywords common to every schema model, with fluent setters that return the concrete
 * subtype through self(). Subclasses extend equals() and hashCode() by first calling the base
 * versions and then comparing their own fields.
 */
package org.talend.transform.json.schema.model;

import java.util.Map;
import java.util.Objects;

/**
 * The type parameter is the subclass itself, so chained setters such as
 * setTitle(..).setMaxItems(..) keep the concrete type.
 */
public abstract class JsonSchemaModelBase<T extends JsonSchemaModelBase<T>> implements JsonSchemaModel {

    private String _id;

    private String _dialect;

    private String _title;

    private String _description;

    private String _comment;

    /**
     * Presence flag kept separate from _default, so hasDefault true with a null default can be
     * expressed; setDefault does not change this flag.
     */
    private boolean _hasDefault;

    /**
     * Default value (a JSON string)
     */
    private Object _default;

    /**
     * The optional definitions field defines an object where you can create definitions that
     * can be remotely referenced.
     */
    private Map<String, JsonSchemaModel> _definitions;

    @Override
    public String getDialect() {
        return _dialect;
    }

    public T setDialect(String dialect) {
        _dialect = dialect;
        return self();
    }

    @Override
    public String getId() {
        return _id;
    }

    public T setId(String id) {
        _id = id;
        return self();
    }

    @Override
    public String getTitle() {
        return _title;
    }

    public T setTitle(String title) {
        this._title = title;
        return self();
    }

    @Override
    public String getDescription() {
        return _description;
    }

    public T setDescription(String description) {
        this._description = description;
        return self();
    }

    @Override
    public boolean hasDefault() {
        return _hasDefault;
    }

    public T setHasDefault(boolean hasDefault) {
        _hasDefault = hasDefault;
        return self();
    }

    @Override
    public Object getDefault() {
        return _default;
    }

    public T setDefault(Object defaultz) {
        this._default = defaultz;
        return self();
    }

    @Override
    public Map<String, JsonSchemaModel> getDefinitions() {
        return _definitions;
    }

    public T setDefinitions(Map<String, JsonSchemaModel> definitions) {
        this._definitions = definitions;
        return self();
    }

    @Override
    public String getComment() {
        return _comment;
    }

    public T setComment(String comment) {
        this._comment = comment;
        return self();
    }

    /**
     * This method is needed to have a "fluent API" w/o ending the fluent part at each
     * getter of properties. Because at each modifier, the fluent part is no more accessible
     * Dedicated method is added at each intermediate class.
     *
     * @return the instance
     */
    public abstract T self();

    @Override
    public int hashCode() {
        // Uses the same eight fields that equals compares, so equal models always hash alike;
        // nested definitions are hashed recursively.
        return Objects.hash(_comment, _default, _definitions, _description, _dialect, _hasDefault, _id, _title);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so an integer model never equals a number model with
        // identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        JsonSchemaModelBase<?> other = (JsonSchemaModelBase<?>) obj;
        // The definitions maps are compared entry by entry, which recurses into the nested models'
        // own equals.
        if (Objects.equals(_comment, other._comment)
                && Objects.equals(_default, other._default)
                && Objects.equals(_definitions, other._definitions)
                && Objects.equals(_description, other._description)
                && Objects.equals(_dialect, other._dialect)
                && _hasDefault == other._hasDefault
                && Objects.equals(_id, other._id)
                && Objects.equals(_title, other._title)) {
            return true;
        }
        return false;
    }
}
