/*
 * Result type of JsonSchemaParser.parse, which sets its target folder.
 */
package org.talend.transform.parser.json.schema;

import org.talend.transform.parser.ModelParserResultBase;

public class JsonSchemaParserResult extends ModelParserResultBase {
}
