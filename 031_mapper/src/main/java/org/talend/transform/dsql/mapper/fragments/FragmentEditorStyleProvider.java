/*
 * Supplies token colors and fonts for a fragment viewer, adding a disabled switch and a
 * fragment-type font to the DSQL style provider. While disabled, every token takes the default
 * foreground color instead of the color for its type. Virtual fragment viewers use a 10-point
 * italic consolas font.
 */
package org.talend.transform.dsql.mapper.fragments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.viewer.styles.DsqlViewerStyleProvider;

public class FragmentEditorStyleProvider extends DsqlViewerStyleProvider {

	private static final FontData FRAGMENT_EDITOR_FONT_DATA = new FontData("consolas", 10, SWT.ITALIC);

	private FragmentType fragmentType;

	private boolean disabled;

	public FragmentEditorStyleProvider(FragmentType fragmentType) {
		this.fragmentType = fragmentType;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public Color getForegroundColor(DocToken token) {
		return disabled ? getDefaultForegroundColor() : getForegroundColor(token.getType());
	}

	@Override
	protected Font createDefaultFont() {
		// Model fragments keep the inherited default font.
		if (fragmentType.isVirtual()) {
			return new Font(Display.getCurrent(), FRAGMENT_EDITOR_FONT_DATA);
		}
		return super.createDefaultFont();
	}
}
