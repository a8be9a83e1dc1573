/*
 * Base class for the test view's toolbar actions. It keeps the DsqlMapTestView given at
 * construction so subclasses can call into it from run and from their checked-state queries.
 */
package org.talend.transform.dsql.map.editor.view.debug.test;

import com.valtano.gui.eclipse.UpdatableAction;

public class AbstractDsqlMapTestViewAction extends UpdatableAction {
    private DsqlMapTestView view;

    public AbstractDsqlMapTestViewAction(DsqlMapTestView view, String text,
                                         int style) {
        super(text, style);
        this.view = view;
    }

    protected DsqlMapTestView getView () {
        return view;
    }
}
