/*
 * Names a source group element and always reports the ARRAY type, whatever the source element's
 * own type is. Deep copies are refused.
 */
package org.talend.transform.dsql.map.editor.content.internal;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;

public class DSQLGroupAsElem extends DSQLMapElemBase<DSQLGroupAsElem> {

	private static final String NO_ID = "";

	private DSQLMapElem sourceGroupElem;
	
	public DSQLGroupAsElem(DSQLMapElem sourceGroupElem, String name) {
		super(NO_ID);
		// The source element is kept only for retrieval through getSourceGroupElem; it plays no
		// part in this element's type.
		this.sourceGroupElem = sourceGroupElem;
		setName(name);
	}

	public DSQLMapElem getSourceGroupElem() {
		return sourceGroupElem;
	}	
	
	@Override
	public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DSQLMapElemType getElemType() {
		return DSQLMapElemType.ARRAY;
	}
	
	@Override
	protected DSQLGroupAsElem self() {
		return this;
	}

}
