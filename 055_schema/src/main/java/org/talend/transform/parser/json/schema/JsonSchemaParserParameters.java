/*
 * Parser parameters adding a list of regular-expression patterns, which JsonSchemaParser hands to
 * each translator as blacklisted refs.
 */
package org.talend.transform.parser.json.schema;

import java.util.List;
import java.util.regex.Pattern;

import org.talend.transform.parser.ModelParserParametersBase;

public class JsonSchemaParserParameters extends ModelParserParametersBase<JsonSchemaParserParameters> {

    private List<Pattern> _blackListedRefs;

    public List<Pattern> getBlacklistedRefs() {
        return _blackListedRefs;
    }

    /**
     * Stores the list as given and returns this for chaining with the base setters.
     */
    public JsonSchemaParserParameters setBlacklistedRefs(List<Pattern> refBlackList) {
        this._blackListedRefs = refBlackList;
        return self();
    }

    @Override
    public JsonSchemaParserParameters self() {
        return this;
    }

}
