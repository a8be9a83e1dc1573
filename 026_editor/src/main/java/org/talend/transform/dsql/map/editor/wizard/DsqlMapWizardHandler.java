/*
 * Registers the DSQL map as a selectable custom map type. It hands out a NewDsqlMapWizard bound to
 * the given editor and reuses that wizard's ID as its own identifier. Its name and description
 * come from localized messages, while the order value and default flag are fixed constants.
 */
package org.talend.transform.dsql.map.editor.wizard;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.NewMapWizard;
import com.valtano.transform.editor.custommap.INewCustomMap;

import org.talend.transform.dsql.map.editor.Messages;

public class DsqlMapWizardHandler implements INewCustomMap {

    /**
     * {@inheritDoc}
     * @see com.valtano.transform.editor.custommap.INewCustomMap#getNewCustomMapWizard(com.valtano.transform.editor.Editor)
     */
    @Override
    public NewMapWizard getNewCustomMapWizard(Editor editorApi) {
        // A fresh wizard is built on every call, so no wizard state carries over between uses.
        return new NewDsqlMapWizard(editorApi);
    }

    /**
     * {@inheritDoc}
     * @see com.valtano.transform.editor.custommap.INewCustomMap#getId()
     */
    @Override
    public String getId() {
        return NewDsqlMapWizard.ID;
    }

    /**
     * {@inheritDoc}
     * @see com.valtano.transform.editor.custommap.INewCustomMap#getName()
     */
    @Override
    public String getName() {
        return Messages.getMessage("MapTypeSelectPage_DsqlMap");
    }

    /**
     * {@inheritDoc}
     * @see com.valtano.transform.editor.custommap.INewCustomMap#getDescription()
     */
    @Override
    public String getDescription() {
        return Messages.getMessage("MapTypeSelectPage_DsqlMapDescription");
    }

    /**
     * {@inheritDoc}
     * @see com.valtano.transform.editor.custommap.INewCustomMap#getOrder()
     */
    @Override
    public int getOrder() {
        return 2;
    }

    /**
     * {@inheritDoc}
     * @see com.valtano.transform.editor.custommap.INewCustomMap#isDefault()
     */
    @Override
    public boolean isDefault() {
        // Always true, so this map type reports itself as the default choice.
        return true;
    }
}
