/*
 * Style provider that forwards every styling query to an inner provider chosen from the output
 * representation. JSON gets the JSON style provider, and any other representation gets the
 * flat-color default provider. setRepresentation or setInternalStyleProvider must run before any
 * styling query, because the inner provider starts as null and the getters use it without a check.
 * Only dispose tolerates a missing inner provider.
 */
package org.talend.transform.dsql.map.editor.testrun.view;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.editor.testrun.json.JsonStyleProvider;
import org.talend.transform.schema.SchemaExternalConstants;

public class DsqlTestRunDocStyleProvider implements DocStyleProvider {

	/**
	 * Null until setRepresentation or setInternalStyleProvider assigns it.
	 */
	private DocStyleProvider internalStyleProvider;
	
	public void setRepresentation(SchemaExternalConstants.Representation representation) {
		// Switching on a null enum value throws NullPointerException, so a representation is
		// required.
		switch (representation) {
		case JSON:
			setInternalStyleProvider(new JsonStyleProvider());
			break;
		default:
			setInternalStyleProvider(new DefaultTestRunStyleProvider());
		}
	}
	
	protected void setInternalStyleProvider(DocStyleProvider internalStyleProvider) {
		this.internalStyleProvider = internalStyleProvider;
	}
	
	@Override
	public Font getDefaultFont() {
		return internalStyleProvider.getDefaultFont();
	}

	@Override
	public int getDefaultFontStyle() {
		return internalStyleProvider.getDefaultFontStyle();
	}

	@Override
	public Color getDefaultForegroundColor() {
		return internalStyleProvider.getDefaultForegroundColor();
	}

	@Override
	public Color getDefaultBackgroundColor() {
		return internalStyleProvider.getDefaultBackgroundColor();
	}

	@Override
	public Font getFont(DocToken token) {
		return internalStyleProvider.getFont(token);
	}

	@Override
	public int getFontStyle(DocToken token) {
		return internalStyleProvider.getFontStyle(token);
	}

	@Override
	public Color getForegroundColor(DocToken token) {
		return internalStyleProvider.getForegroundColor(token);
	}

	@Override
	public Color getBackgroundColor(DocToken token) {
		return internalStyleProvider.getBackgroundColor(token);
	}

	@Override
	public void dispose() {
		if (internalStyleProvider != null) {
			internalStyleProvider.dispose();
		}
	}
	
}
