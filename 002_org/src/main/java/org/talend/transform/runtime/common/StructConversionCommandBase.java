/*
 * A command that converts a struct between two representations. The struct location and the source
 * and result representation names are fixed at construction, while the Source, Result and status
 * start as null and are set later through fluent setters that return self(). The struct location
 * is exposed both as the generic resource location and under its own type.
 */
package org.talend.transform.runtime.common;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

public abstract class StructConversionCommandBase extends
        ResourceExecutionCommandBase<StructConversionCommand, StructConversionStatus> implements StructConversionCommand {

    private final StructLocation _structLocation;

    private final String _sourceRepName;

    private final String _resultRepName;

    private Source _source;

    private Result _result;

    private StructConversionStatus _executionStatus;

    public StructConversionCommandBase(final StructLocation structLocation, final String sourceRepName,
            final String resultRepName) {
        _structLocation = structLocation;
        _sourceRepName = sourceRepName;
        _resultRepName = resultRepName;
    }

    @Override
    public ResourceLocation getResourceLocation() {
        // The same object that getStructLocation returns, seen through the generic resource
        // interface.
        return _structLocation;
    }

    @Override
    public StructLocation getStructLocation() {
        return _structLocation;
    }

    @Override
    public String getSourceRepName() {
        return _sourceRepName;
    }

    @Override
    public String getResultRepName() {
        return _resultRepName;
    }

    @Override
    public Source getSource() {
        return _source;
    }

    @Override
    public StructConversionCommand setSource(final Source source) {
        _source = source;
        return self();
    }

    @Override
    public Result getResult() {
        return _result;
    }

    @Override
    public StructConversionCommand setResult(final Result result) {
        _result = result;
        return self();
    }

    @Override
    public StructConversionStatus getExecutionStatus() {
        return _executionStatus;
    }

    @Override
    public StructConversionCommand setExecutionStatus(final StructConversionStatus executionStatus) {
        _executionStatus = executionStatus;
        return self();
    }

    /**
     * Redeclared public and typed as StructConversionCommand, so each concrete subclass must
     * supply it for the chained setters to return.
     */
    @Override
    public abstract StructConversionCommand self();

}
