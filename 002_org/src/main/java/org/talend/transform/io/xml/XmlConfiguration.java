/*
 * Adapts an XmlRepConfig to the RepConfiguration interface by passing its name,
 * omit-XML-declaration flag and encoding straight through from the wrapped config.
 */
package org.talend.transform.io.xml;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.XmlRepConfig;

public class XmlConfiguration implements RepConfiguration {

    private final XmlRepConfig _avscConfig;

    public XmlConfiguration(XmlRepConfig avscConfig) {
        this._avscConfig = avscConfig;
    }

    public String getName() {
        return _avscConfig.getName();
    }

    /**
     * XmlSaxWriter.startDocument unboxes this Boolean, so it must not be null when a writer uses
     * it.
     */
    public Boolean getOmitXMLDeclaration() {
        return _avscConfig.getOmitXMLDeclaration();
    }

    public String getEncoding() {
        return _avscConfig.getEncoding();
    }

}
