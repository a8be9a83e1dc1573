package org.talend.transform.io.edi;

import org.talend.transform.io.edi.model.EdiLoop;

/**
 * Storage of the settings shared by the EDI configurations. T is the concrete configuration, so that
 * the setters chain.
 */
public abstract class EdiConfigurationBase<T extends EdiConfigurationBase<T>> extends EdiDelimitersBase<T>
        implements EdiConfiguration {

    public static final String DEFAULT_ENCODING = "UTF-8";

    private EdiLoop _loop;

    private boolean _trimInput;

    @Override
    public String getEncodingOrDefault() {
        return DEFAULT_ENCODING;
    }

    @Override
    public EdiLoop getLoop() {
        return _loop;
    }

    @Override
    public void setLoop(EdiLoop loop) {
        _loop = loop;
    }

    @Override
    public boolean isTrimInput() {
        return _trimInput;
    }

    public T setTrimInput(boolean trimInput) {
        _trimInput = trimInput;
        return self();
    }
}
