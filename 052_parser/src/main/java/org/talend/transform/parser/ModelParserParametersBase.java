/*
 * Mutable implementation of the parser parameters whose setters store a value and return self(),
 * so calls can be chained. T is the concrete subclass, and self() is expected to return that same
 * instance.
 */
package org.talend.transform.parser;

import java.util.List;

import javax.xml.transform.Source;

public abstract class ModelParserParametersBase<T extends ModelParserParametersBase<T>> implements ModelParserParameters {

    private String _sourcesOrigin;
    private List<Source> _sources;
    private String _targetFolderName;

    @Override
    public String getSourcesOrigin() {
        return _sourcesOrigin;
    }

    /**
     * Returns the base type rather than T, so a chain continuing from here only sees the base
     * class setters.
     */
    public ModelParserParametersBase<T> setSourcesOrigin(String sourcesOrigin) {
        _sourcesOrigin = sourcesOrigin;
        return self();
    }

    @Override
    public List<Source> getSources() {
        return _sources;
    }

    public T setSources(List<Source> sources) {
        _sources = sources;
        return self();
    }

    @Override
    public String getTargetFolderName() {
        return _targetFolderName;
    }

    public T setTargetFolderName(String targetFolderName) {
        _targetFolderName = targetFolderName;
        return self();
    }

    public abstract T self();
}
