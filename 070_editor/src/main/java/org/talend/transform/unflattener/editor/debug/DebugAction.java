package org.talend.transform.unflattener.editor.debug;

import com.valtano.gui.eclipse.UpdatableAction;

/**
 * Base for actions bound to one debug view, fixed at construction; subclasses supply
 * getEnabledState().
 */
public abstract class DebugAction extends UpdatableAction {

    /** The unflattener view */
    private IUnflattenerDebugView unflattenerView;

    /**
     * Constructor.
     * 
     * @param unflattenerView
     *            the unflattener view
     * @param text
     *            the text
     * @param style
     *            the style
     */
    protected DebugAction(IUnflattenerDebugView unflattenerView, String text, int style) {
        super(text, style);
        this.unflattenerView = unflattenerView;
    }

    /**
     * Returns the unflattener view.
     * 
     * @return the unflattener view
     */
    protected IUnflattenerDebugView getUnflattenerView() {
        return unflattenerView;
    }

    /**
     * @see com.valtano.gui.eclipse.UpdatableAction#isEnabled()
     */
    public boolean isEnabled() {
        // Recomputed from the subclass's getEnabledState() on every call, ignoring any stored
        // enabled flag.
        return getEnabledState();
    }
}
