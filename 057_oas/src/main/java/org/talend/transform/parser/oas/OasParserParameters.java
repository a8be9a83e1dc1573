/*
 * Parameter type for OAS parsing; self returns this, giving the generic base its concrete type.
 */
package org.talend.transform.parser.oas;

import org.talend.transform.parser.ModelParserParametersBase;

public class OasParserParameters extends ModelParserParametersBase<OasParserParameters> {

    @Override
    public OasParserParameters self() {
        return this;
    }

}
