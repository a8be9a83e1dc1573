package org.talend.transform.io.json.input;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.cache.ParseTreeCache;
import org.talend.transform.io.json.model.JsonModel;

/**
 * Configuration object passed to the Json reader used to configure the Json reader runtime.
 */
public class JsonReaderConfig
        implements RepConfiguration {

    public static final String JSON_REPRESENTATION = "JSON"; //$NON-NLS-1$

    /**
     * Default of 5 array items, as documented on the getter.
     */
    private int _maxValidateArrayItems = 5;

    /**
     * Default encoding used when no other is set.
     */
    private String _encoding = "UTF-8"; //$NON-NLS-1$

    private boolean _isMatching;

    /**
     * Transient: a Java-serialized config loses the root model, so it must be set again after
     * deserialization.
     */
    private transient JsonModel<?> _rootModel;

    private ParseTreeCache _parseTreeCache;

    private boolean _requiresLocationTracking;

    /**
     * Returns the maximum number of records of an Array used to validate the Array schema.
     *
     * @return the max number of records of an Array used to validate the Array schema, 5 records by default.
     */
    public int getMaxValidateArrayItems() {
        return _maxValidateArrayItems;
    }

    /**
     * Sets the value returned by {@link #getMaxValidateArrayItems()}.
     */
    public JsonReaderConfig setMaxValidateArrayItems(final int maxValidateArrayItems) {
        // Stored as given, with no range check.
        _maxValidateArrayItems = maxValidateArrayItems;
        return this;
    }

    public String getEncoding() {
        return _encoding;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public JsonReaderConfig setEncoding(final String encoding) {
        _encoding = encoding;
        return this;
    }

    public boolean isMatching() {
        return _isMatching;
    }

    public JsonReaderConfig setIsMatching(final boolean isMatching) {
        _isMatching = isMatching;
        return this;
    }

    public JsonModel<?> getRootModel() {
        return _rootModel;
    }

    public JsonReaderConfig setRootModel(final JsonModel<?> rootModel) {
        _rootModel = rootModel;
        return this;
    }

    public ParseTreeCache getParseTreeCache() {
        return _parseTreeCache;
    }

    public JsonReaderConfig setParseTreeCache(final ParseTreeCache cache) {
        _parseTreeCache = cache;
        return this;
    }

    public boolean isRequiresLocationTracking() {
        return _requiresLocationTracking;
    }

    public JsonReaderConfig setRequiresLocationTracking(boolean requiresLocationTracking) {
        _requiresLocationTracking = requiresLocationTracking;
        return this;
    }
}
