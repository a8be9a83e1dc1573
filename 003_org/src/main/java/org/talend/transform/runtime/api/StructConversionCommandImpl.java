package org.talend.transform.runtime.api;

import org.talend.transform.runtime.common.StructConfigurationException;
import org.talend.transform.runtime.common.StructConversionCommand;
import org.talend.transform.runtime.common.StructConversionCommandBase;
import org.talend.transform.runtime.common.StructConversionException;
import org.talend.transform.runtime.common.StructConversionStatus;
import org.talend.transform.runtime.common.StructLocation;

/**
 * A StructConversionCommandImpl is used to convert a structure from a source representation to a result
 * representation. Command is built using a builder pattern from a StructConverter.
 *
 */
public class StructConversionCommandImpl extends StructConversionCommandBase {

    /** the struct converter which has created the struct conversion command */
    private final StructConverterImpl _structConverter;

    /**
     * Constructor which creates the command which is bound to a StructConverter
     *
     * @param structConverter
     *            The struct converter which creates the command
     * @param structLocation
     *            The structure location
     * @param sourceRepName
     *            The source representation name
     * @param resultRepName
     *            The result representation name
     */
    public StructConversionCommandImpl(StructConverterImpl structConverter, StructLocation structLocation, String sourceRepName, String resultRepName) {
        super(structLocation, sourceRepName, resultRepName);
        _structConverter = structConverter;
    }

    /**
     * Executes the command represented by this class from the properties which has been already set.
     *
     * @return The execution status
     * @exception StructConfigurationException
     * @exception StructConversionException
     */
    @Override
    public StructConversionStatus convert() throws StructConfigurationException, StructConversionException {
        // Delegates to the creating converter. The runtime is found by location Id plus source and
        // result representation names, so setUp must have used the same three values.
        return _structConverter.convert(this);
    }

    /**
     * Frees all resources associated to the struct conversion command.
     *
     * @return The command itself
     */
    @Override
    public StructConversionCommand freeConversionResources() {
        _structConverter.freeConversionResources(this);
        // Returns this so calls can be chained after freeing.
        return self();
    }

    /**
     * Returns the command itself
     *
     * @return This object self
     */
    @Override
    public StructConversionCommand self() {
        return this;
    }

}
