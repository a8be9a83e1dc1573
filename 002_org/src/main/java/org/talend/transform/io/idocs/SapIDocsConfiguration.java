package org.talend.transform.io.idocs;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.SapIDocsRepConfig;

/**
 * The settings of the SAP IDoc representation, with their defaults where the settings record leaves
 * them unset: UTF-8, trailing blank and zero fields trimmed.
 */
public class SapIDocsConfiguration implements RepConfiguration {

    private final SapIDocsRepConfig _repConfig;

    public SapIDocsConfiguration(SapIDocsRepConfig repConfig) {
        _repConfig = repConfig == null ? new SapIDocsRepConfig() : repConfig;
    }

    @Override
    public String getName() {
        return _repConfig.getName();
    }

    public String getEncoding() {
        return _repConfig.getEncoding() == null ? "UTF-8" : _repConfig.getEncoding();
    }

    /** The IDoc type, written in the control segment (IDOCTYP). */
    public String getIdoctyp() {
        return _repConfig.getIdoctyp();
    }

    /** The extension type (CIMTYP). */
    public String getCimtyp() {
        return _repConfig.getCimtyp();
    }

    /** The message type (MESTYP). */
    public String getMestyp() {
        return _repConfig.getMestyp();
    }

    public boolean isTrimTrailingEmptyFields() {
        return !Boolean.FALSE.equals(_repConfig.getTrimTrailingEmptyFields());
    }

    public boolean isTrimTrailingZeroFields() {
        return !Boolean.FALSE.equals(_repConfig.getTrimTrailingZeroFields());
    }
}
