package org.talend.transform.json.schema.model;

import java.util.List;
import java.util.Objects;

/**
 * Every constraint is a nullable wrapper, so null means the keyword is absent, not 0 or false.
 */
public class JsonSchemaArray extends JsonSchemaModelBase<JsonSchemaArray> {

    /**
     * {@code maxItems} MUST be a non-negative integer. An array instance is valid against
     * "maxItems" if its size is less than, or equal to, the value of this keyword.
     */
    private Integer _maxItems;

    /**
     * minItems: {@code minItems} MUST be a non-negative integer. An array instance is valid
     * against "minItems" if its size is greater than, or equal to, the value of this
     * keyword. If this keyword is not present, it may be considered present with a value of
     * 0.
     */
    private Integer _minItems;

    /**
     * {@code uniqueItems} boolean. When {@code uniqueItems} is true the array's items are
     * known to be DISTINCT
     */
    private Boolean _uniqueItems;

    /**
     * {@code maxContains} MUST be a non-negative integer. If the "contains" keyword is not
     * present, within this schema, then this keyword has no effect.
     */
    private Integer _maxContains;

    /**
     * {@code minContains} MUST be a non-negative integer. If the "contains" keyword is not
     * present, within this schema, then this keyword has no effect.
     */
    private Integer _minContains;

    /**
     * {@code items} MUST be a valid JSON Schema. An array instance is valid against "items"
     * if all existing(*) items from index '0' are valid against the schema defined by this
     * keyword. A JSON Schema is also valid if its value is a boolean: if the value is
     * {@code true} then an empty array is valid and if it is {@code false} then any
     * non-empty array is not valid.
     * (*) existing item: not error when out of the index!
     */
    private JsonSchemaModel _items;

    /**
     * prefixItems: {@code prefixItems} MUST be a non-empty array of valid JSON Schemas. The
     * value of this keyword has an inclusive range starting from index 0.
     */
    private List<JsonSchemaModel> _prefixItems;

    public Integer getMaxItems() {
        return _maxItems;
    }

    /**
     * Setters return self() so array-specific setters can be chained after base setters.
     */
    public JsonSchemaArray setMaxItems(Integer maxItems) {
        this._maxItems = maxItems;
        return self();
    }

    public Integer getMinItems() {
        return _minItems;
    }

    public JsonSchemaArray setMinItems(Integer minItems) {
        this._minItems = minItems;
        return self();
    }

    public Boolean getUniqueItems() {
        return _uniqueItems;
    }

    public JsonSchemaArray setUniqueItems(Boolean uniqueItems) {
        _uniqueItems = uniqueItems;
        return self();
    }

    public Integer getMaxContains() {
        return _maxContains;
    }

    public JsonSchemaArray setMaxContains(Integer maxContains) {
        _maxContains = maxContains;
        return self();
    }

    public Integer getMinContains() {
        return _minContains;
    }

    public JsonSchemaArray setMinContains(Integer minContains) {
        _minContains = minContains;
        return self();
    }

    public JsonSchemaModel getItems() {
        return _items;
    }

    public JsonSchemaArray setItems(JsonSchemaModel items) {
        _items = items;
        return self();
    }

    public List<JsonSchemaModel> getPrefixItems() {
        return _prefixItems;
    }

    /**
     * The list is stored as given, not copied.
     */
    public JsonSchemaArray setPrefixItems(List<JsonSchemaModel> prefixItems) {
        _prefixItems = prefixItems;
        return self();
    }

    @Override
    public JsonSchemaArray self() {
        return this;
    }

    @Override
    public void accept(JsonSchemaModelVisitor v) {
        v.visit(this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Combines the base hash with the array fields, matching the fields compared in equals.
        result = prime * result + Objects.hash(_items, _maxContains, _maxItems, _minContains, _minItems, _prefixItems,
                _uniqueItems);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // super.equals already rejects null and a different runtime class. The check below repeats
        // it.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        JsonSchemaArray other = (JsonSchemaArray) obj;
        // Comparison is deep through child models. _prefixItems is order-sensitive because it uses
        // List.equals.
        if (Objects.equals(_items, other._items)
                && Objects.equals(_maxContains, other._maxContains)
                && Objects.equals(_maxItems, other._maxItems)
                && Objects.equals(_minContains, other._minContains)
                && Objects.equals(_minItems, other._minItems)
                && Objects.equals(_prefixItems, other._prefixItems)
                && Objects.equals(_uniqueItems, other._uniqueItems)) {
            return true;
        }
        return false;
    }
}
