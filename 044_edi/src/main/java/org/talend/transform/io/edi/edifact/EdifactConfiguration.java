package org.talend.transform.io.edi.edifact;

import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiConfigurationBase;

/**
 * This object is used to configure a {@link EdifactSaxReader}.
 */
public class EdifactConfiguration extends EdiConfigurationBase<EdifactConfiguration> implements EdifactDelimiters {

    private char _releaseChar;
    private char _decimalPoint;
    private boolean _emitUnaSegment;

    /**
     * Create the configuration and set default values
     */
    public EdifactConfiguration() {
        // Every delimiter starts at the EDIFACT default, and UNA emission is off until
        // setEmitUnaSegment(true) is called.
        setSegmentTerminator(DEFAULT_SEGMENT_TERMINATOR);
        setElementSeparator(DEFAULT_ELEMENT_SEPARATOR);
        setComponentSeparator(DEFAULT_COMPONENT_SEPARATOR);
        setRepetitionSeparator(DEFAULT_REPETITION_SEPARATOR);
        setReleaseChar(DEFAULT_RELEASE_CHAR);
        setDecimalPoint(DEFAULT_DECIMAL_POINT);
        setEmitUnaSegment(false);
    }

    @Override
    public char getReleaseChar() {
        return _releaseChar;
    }

    /**
     * Takes an int so a read() result can be passed directly; -1 never matches.
     */
    @Override
    public boolean isReleaseChar(final int ch) {
        if (ch == _releaseChar) {
            return true;
        }
        return false;
    }

    public EdifactConfiguration setReleaseChar(final char releaseChar) {
        this._releaseChar = releaseChar;
        return self();
    }

    @Override
    public char getDecimalPoint() {
        return _decimalPoint;
    }

    @Override
    public boolean isDecimalPoint(final int ch) {
        if (ch == _decimalPoint) {
            return true;
        }
        return false;
    }

    public EdifactConfiguration setDecimalPoint(final char decimalPoint) {
        this._decimalPoint = decimalPoint;
        return self();
    }

    public boolean isEmitUnaSegment() {
        return _emitUnaSegment;
    }

    /**
     * If one of the delimiters is changed in configuration ,set this option to true to emit the UNA segment header
     * during write.
     * 
     * @param emitUnaSegment <code>true</code> to create UNA header
     * @return this
     */
    public EdiConfiguration setEmitUnaSegment(final boolean emitUnaSegment) {
        // setReleaseChar and setDecimalPoint do not turn this on; callers that change delimiters
        // must set it themselves.
        this._emitUnaSegment = emitUnaSegment;
        return self();
    }

    /**
     * Returns this so the fluent setters inherited from EdiConfigurationBase return
     * EdifactConfiguration.
     */
    @Override
    public EdifactConfiguration self() {
        return this;
    }

}
