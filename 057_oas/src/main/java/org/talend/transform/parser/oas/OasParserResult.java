/*
 * Result type for OAS parsing that adds nothing to the shared base.
 */
package org.talend.transform.parser.oas;

import org.talend.transform.parser.ModelParserResultBase;

public class OasParserResult extends ModelParserResultBase {

}
