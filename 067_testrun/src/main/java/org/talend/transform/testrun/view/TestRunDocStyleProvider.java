/*
 * Style provider that forwards every styling call to an inner provider chosen per representation.
 * setRepresentation asks the shared style manager for the provider that matches a representation
 * and stores it, and from then on each font and colour getter delegates to it. A representation or
 * provider must be set before any getter is called, since the getters use the stored provider with
 * no null check; only dispose tolerates its absence.
 */
package org.talend.transform.testrun.view;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.testrun.doc.TestRunDocStyleManager;

/**
 * Holds one delegate at a time; setting a new one replaces the reference without disposing the old
 * one here.
 */
public class TestRunDocStyleProvider implements DocStyleProvider {

    /**
     * Starts as null until setRepresentation or setInternalStyleProvider is called; every getter
     * below depends on it.
     */
    private DocStyleProvider internalStyleProvider;

    /**
     * Sets the internalStyleProvider.
     * 
     * @param representation representation
     */
    public void setRepresentation(SchemaExternalConstants.Representation representation) {
        // The lookup goes through the style manager singleton, so providers come from that shared
        // registry and not from this class.
        setInternalStyleProvider(TestRunDocStyleManager.getInstance().getStyleProvider(representation));
    }

    /**
     * Sets the internalStyleProvider.
     * 
     * @param internalStyleProvider the internalStyleProvider to set
     */
    protected void setInternalStyleProvider(DocStyleProvider internalStyleProvider) {
        // Protected so subclasses can inject a provider directly instead of resolving one from a
        // representation.
        this.internalStyleProvider = internalStyleProvider;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getDefaultFont()
     */
    @Override
    public Font getDefaultFont() {
        // Passes the call straight through to the delegate.
        return internalStyleProvider.getDefaultFont();
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getDefaultFontStyle()
     */
    @Override
    public int getDefaultFontStyle() {
        // Delegated unchanged; the meaning of the returned style value comes from the inner
        // provider.
        return internalStyleProvider.getDefaultFontStyle();
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getDefaultForegroundColor()
     */
    @Override
    public Color getDefaultForegroundColor() {
        // Passes the call straight through to the delegate.
        return internalStyleProvider.getDefaultForegroundColor();
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getDefaultBackgroundColor()
     */
    @Override
    public Color getDefaultBackgroundColor() {
        // Passes the call straight through to the delegate.
        return internalStyleProvider.getDefaultBackgroundColor();
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getFont(org.talend.transform.doc.viewer.DocToken)
     */
    @Override
    public Font getFont(DocToken token) {
        // Hands the token to the delegate unchanged, so per-token fonts come entirely from the
        // representation's provider.
        return internalStyleProvider.getFont(token);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getFontStyle(org.talend.transform.doc.viewer.DocToken)
     */
    @Override
    public int getFontStyle(DocToken token) {
        // Hands the token to the delegate unchanged.
        return internalStyleProvider.getFontStyle(token);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getForegroundColor(org.talend.transform.doc.viewer.DocToken)
     */
    @Override
    public Color getForegroundColor(DocToken token) {
        // Hands the token to the delegate unchanged.
        return internalStyleProvider.getForegroundColor(token);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.doc.viewer.DocStyleProvider#getBackgroundColor(org.talend.transform.doc.viewer.DocToken)
     */
    @Override
    public Color getBackgroundColor(DocToken token) {
        // Hands the token to the delegate unchanged.
        return internalStyleProvider.getBackgroundColor(token);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.doc.viewer.DocStyleProvider#dispose()
     */
    @Override
    public void dispose() {
        // Unlike the getters, this checks for null, so disposing a provider that never received a
        // representation does nothing. Disposal also releases the delegate this object obtained
        // from the manager.
        if (internalStyleProvider != null) {
            internalStyleProvider.dispose();
        }
    }

}
