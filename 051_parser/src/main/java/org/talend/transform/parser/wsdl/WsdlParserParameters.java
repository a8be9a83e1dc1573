/*
 * Concrete WSDL parameter type whose self() returns this, typed for the generic base.
 */
package org.talend.transform.parser.wsdl;

import org.talend.transform.parser.xsd.XsdParserParametersBase;

public class WsdlParserParameters extends XsdParserParametersBase<WsdlParserParameters> {

    @Override
    public WsdlParserParameters self() {
        return this;
    }
}
