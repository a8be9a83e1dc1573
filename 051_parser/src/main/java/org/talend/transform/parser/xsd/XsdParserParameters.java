/*
 * Concrete parameters whose self() returns this, so the inherited fluent setters return this type.
 */
package org.talend.transform.parser.xsd;

public class XsdParserParameters extends XsdParserParametersBase<XsdParserParameters> {

	@Override
	public XsdParserParameters self() {
		return this;
	}
}
