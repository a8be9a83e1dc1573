// Stand-in for the host's core editor: a toolbar item of an action that stays enabled whatever the host's editor state
package com.valtano.transform.editor;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;

public class AlwaysEnabledAllowedContributionItem extends ActionContributionItem {

    public AlwaysEnabledAllowedContributionItem(IAction action) {
        super(action);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
