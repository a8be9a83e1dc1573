package org.talend.transform.components.spark.common.view.signature.fields;

import com.valtano.gui.theme.ThemeServiceUtils;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.talend.transform.common.ui.hyperlink.HyperLinkLabelProvider;

/**
 * Hyper link label provider for the Sample column.<br>
 * Display it in a different color.
 * 
 */
public class SampleHyperLinkLabelProvider extends HyperLinkLabelProvider {

    /** Color key for values and frequencies hyper links. */
    private static final String SAMPLE_VALUES_FREQ_LINK_COLOR_KEY = "org.talend.transform.components.spark.signature.fields.sample.freq"; //$NON-NLS-1$

    /**
     * Constructor.
     * 
     * @param labelProvider
     *            label provider
     * @param linkHandler
     *            handles clicks and action on hyper links
     */
    public SampleHyperLinkLabelProvider(final CellLabelProvider labelProvider, final HyperLinkLabelProvider.LinkHandler linkHandler) {
        // Only the link color differs from the base provider; text and click handling are
        // inherited.
        super(labelProvider, linkHandler);
    }

    /** {@inheritDoc} */
    @Override
    protected Color getHyperlinkForegroundColor() {
        // The color is fetched from the theme service on every call by plug-in id and key, rather
        // than kept in a field.
        return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.components.spark", SAMPLE_VALUES_FREQ_LINK_COLOR_KEY);
    }
}
