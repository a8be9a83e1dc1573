/*
 * Conversion command that keeps the structure location and source and result representation names
 * through its base class and hands the actual work to the StructConverterImpl given at
 * construction. convert passes this command to that converter and returns its status, and
 * freeConversionResources asks the converter to release resources held for this command.
 */
package org.talend.transform.runtime.lib;

import org.talend.transform.runtime.common.StructConfigurationException;
import org.talend.transform.runtime.common.StructConversionCommand;
import org.talend.transform.runtime.common.StructConversionCommandBase;
import org.talend.transform.runtime.common.StructConversionException;
import org.talend.transform.runtime.common.StructConversionStatus;
import org.talend.transform.runtime.common.StructLocation;

public class StructConversionCommandImpl extends StructConversionCommandBase {

    private final StructConverterImpl _structConverter;

    public StructConversionCommandImpl(StructConverterImpl structConverter, StructLocation structLocation, String sourceRepName, String resultRepName) {
        super(structLocation, sourceRepName, resultRepName);
        _structConverter = structConverter;
    }

    @Override
    public StructConversionStatus convert() throws StructConfigurationException,StructConversionException {
        return _structConverter.convert(this);
    }

    @Override
    public StructConversionCommand freeConversionResources() {
        // Returns the command itself so calls can be chained after releasing resources.
        _structConverter.freeConversionResources(this);
        return self();
    }

    @Override
    public StructConversionCommand self() {
        return this;
    }

}
